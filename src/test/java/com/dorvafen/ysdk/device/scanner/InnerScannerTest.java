/*
 * Drives the engine's inner scanner under Robolectric for each scanner_type used here: 1 opens
 * camera screens, 0 uses the external scanner service, 3 reads bytes fed through device.scan, and
 * 2 needs a licence and a decoder library. A test sets the type through initScanner, calls
 * startScan with a timeout in seconds and a Results listener, then causes an outcome. That outcome
 * can be a frame, a service scan, device bytes, a key press, passing looper time or stopScan.
 * Activity starts and deliveries run on the main looper, so every action is followed by idle or
 * waitFor before any assert. takeScanner and stopScanner bracket every test.
 */
package com.dorvafen.ysdk.device.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvafen.yapi.device.scanner.InnerScanner;
import com.dorvafen.yapi.device.scanner.OnScannedListener;
import com.dorvafen.yapi.device.scanner.ZebraParam;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.ScannerServiceStandIn;
import com.evvonia.decodeqr.scanner.CameraSurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import scanner.client.ScannerHelper;

/**
 * The inner scanner as a client app drives it: initScanner with the scanner type, startScan, the
 * code (or the type's error code) in OnScannedListener, stopScan.
 */
public class InnerScannerTest extends EngineTestBase {
    /**
     * Digits only, so getBytes gives the same bytes in any ASCII-compatible charset.
     */
    private static final String CODE = "6222021234567890";

    private InnerScanner scanner;

    /** Every onScanResult in order; older App instances' receivers may repeat a delivery. */
    private static class Results extends OnScannedListener.Stub {
        /**
         * A copy-on-write list lets the test thread stream over the results, as the KEEP_SCAN
         * check does, while a callback on another thread adds one.
         */
        final List<Object[]> all = new CopyOnWriteArrayList<>();

        @Override
        public void onScanResult(int retCode, byte[] data) {
            all.add(new Object[]{retCode, data});
        }

        /**
         * code and data read only the first delivery and throw IndexOutOfBoundsException if none
         * has come yet, so call them only after idle or waitFor.
         */
        int code() {
            return (Integer) all.get(0)[0];
        }

        byte[] data() {
            return (byte[]) all.get(0)[1];
        }
    }

    @Before
    public void takeScanner() throws Exception {
        idle(); // the external scanner service connects
        scanner = engine.getInnerScanner();
    }

    @After
    public void stopScanner() throws Exception {
        // Ends any scan a failed test left open, so it can't deliver into the next test.
        scanner.stopScan();
        idle();
        // Drops the 0xcc record the HD decoder test stores, so later tests start without it.
        device.apRecords.remove(0xcc);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, as background threads post their results to it. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 10 ms, running queued main-looper work after each sleep; past the deadline,
        // fail throws AssertionError, so 5000 allows about 500 polls.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    private Results start(int type, int timeout, Bundle config) throws Exception {
        // Writes the type into the caller's Bundle, so a config passed in comes back changed.
        config.putInt("scanner_type", type);
        scanner.initScanner(config);
        Results results = new Results();
        // startScan must accept the call with 0 here; tests that expect a refusal call it directly
        // instead.
        assertEquals(0, scanner.startScan(timeout, results));
        // Runs what startScan posted, such as the activity start or service binding, before the
        // test goes on.
        idle();
        return results;
    }

    /** MipcaActivityCapture as Android starts it from startScan, and the scan screen it starts. */
    private Activity[] openCameraScreens() {
        // Started intents come out in order: first the one from startScan, then the scan screen
        // that MipcaActivityCapture starts during setup, so this must run after start.
        Intent mipcaIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity mipca = Robolectric.buildActivity(MipcaActivityCapture.class, mipcaIntent).setup().get();
        Intent scanIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity scan = Robolectric.buildActivity(SDKScannerActivity.class, scanIntent).setup().get();
        return new Activity[]{mipca, scan};
    }

    /** The scan screen's result goes back to MipcaActivityCapture, as Android does when it ends. */
    private static void returnResult(Activity[] screens) {
        Intent scanIntent = screens[1].getIntent();
        // Hands MipcaActivityCapture the scan screen's result code and intent, which is how the
        // listener gets the code.
        shadowOf(screens[0]).receiveResult(scanIntent, shadowOf(screens[1]).getResultCode(),
                shadowOf(screens[1]).getResultIntent());
    }

    /** An NV21 640x480 frame showing the QR code of text, black on white. */
    private static byte[] qrFrame(String text) throws Exception {
        int width = 640, height = 480;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 is a full-size Y plane followed by an interleaved VU plane half that size:
        // 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 leaves the chroma neutral; the loop below writes only the Y plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 400x400 code sits at x 120..519 and y 40..439, centred because (640-400)/2 =
                // 120 and (480-400)/2 = 40; everything outside it is white.
                int qx = x - 120, qy = y - 40;
                boolean black = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void cameraScanDecodesTheQrCodeInThePreviewFrame() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back camera so the preview has one to open.
        ShadowCamera.addCameraInfo(0, back);
        Results results = start(1, 30, new Bundle());
        Activity[] screens = openCameraScreens();

        SurfaceView preview = screens[1].findViewById(android.R.id.list);
        // Calls surfaceCreated by hand, so the view's camera setup runs as if a surface existed.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is a private field of CameraManager, so it is read by reflection to reach its
        // shadow and feed it a frame.
        Field cameraField = com.evvonia.decodeqr.scanner.preview.CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(((CameraSurfaceView) preview).getCameraManager());
        shadowOf(camera).invokePreviewCallback(qrFrame(CODE));
        // Waits for the scan screen to finish after decoding; it has to finish before its result
        // can be returned.
        waitFor(screens[1]::isFinishing, 10000);
        returnResult(screens);

        assertEquals(0, results.code());
        assertArrayEquals(CODE.getBytes(), results.data());
    }

    @Test
    public void cameraScanEndsWithTimeoutBackOrStop() throws Exception {
        // No code before the scan screen's timeout: it closes without a result, reported as -2999.
        Results timedOut = start(1, 1, new Bundle());
        Activity[] screens = openCameraScreens();
        // Two seconds of looper time passes the 1-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screens[1].isFinishing());
        returnResult(screens);
        assertEquals(-2999, timedOut.code());
        assertTrue(screens[0].isFinishing());

        // Back on the host screen: -2001.
        Results back = start(1, 30, new Bundle());
        screens = openCameraScreens();
        // The back key goes to MipcaActivityCapture, not to the scan screen.
        screens[0].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-2001, back.code());
        assertTrue(screens[0].isFinishing());

        // stopScan closes both screens, and no code is reported.
        Results stopped = start(1, 30, new Bundle());
        screens = openCameraScreens();
        scanner.stopScan();
        idle();
        assertTrue(screens[0].isFinishing());
        assertTrue(screens[1].isFinishing());
        assertTrue(stopped.all.isEmpty());
    }

    @Test
    public void externalScannerServiceHandsOverTheCode() throws Exception {
        ScannerServiceStandIn service = (ScannerServiceStandIn) ScannerHelper.getScanner();
        Results results = start(0, 10, new Bundle());
        service.scan(CODE.getBytes());
        waitFor(() -> !results.all.isEmpty(), 5000);

        assertEquals(0, results.code());
        assertArrayEquals(CODE.getBytes(), results.data());
    }

    @Test
    public void externalScannerTakesParametersTimesOutStopsAndMustBeInstalled() throws Exception {
        ScannerServiceStandIn service = (ScannerServiceStandIn) ScannerHelper.getScanner();
        Bundle config = new Bundle();
        // The ZEBRA_PARAM list travels in the config, and the assert after start checks that the
        // service got parameter 138 with value 2.
        config.putParcelableArrayList("ZEBRA_PARAM", new ArrayList<>(Arrays.asList(new ZebraParam(138, 2))));
        Results timedOut = start(0, 1, config);
        assertTrue(service.isOpened());
        assertEquals(Integer.valueOf(2), service.getParameterValue(138));
        // Passing the 1-second timeout gives -2003 for this type; the camera gives -2999 and type
        // 3 gives -2006.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-2003, timedOut.code());

        // The service is still open after the timeout; only stopScan closes it.
        scanner.stopScan();
        idle();
        assertFalse(service.isOpened());

        Results stopped = start(0, 10, new Bundle());
        assertTrue(service.isOpened());
        scanner.stopScan();
        idle();
        assertFalse(service.isOpened());
        assertTrue(stopped.all.isEmpty());

        // Without the scanner service installed: -2 to both the caller and the listener.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(ScannerServiceStandIn.COMPONENT);
        // initScanner and startScan are called directly, because start would fail on its assert
        // that startScan returns 0.
        Bundle type0 = new Bundle();
        type0.putInt("scanner_type", 0);
        scanner.initScanner(type0);
        Results missing = new Results();
        assertEquals(-2, scanner.startScan(10, missing));
        assertEquals(-2, missing.code());
    }

    @Test
    public void infraredScannerReadsTheCodeBytes() throws Exception {
        // Bytes above 0x7F check that the raw bytes reach the listener unchanged.
        byte[] code = {0x4E, 0x6F, (byte) 0xE9, 0x31, (byte) 0xD6, (byte) 0xD0};
        // Queued before startScan; the reader hands the bytes over once it opens.
        device.scan(code);
        Results results = start(3, 10, new Bundle());
        waitFor(() -> !results.all.isEmpty(), 5000);

        assertEquals(0, results.code());
        assertArrayEquals(code, results.data());
    }

    @Test
    public void infraredScannerTimesOutKeepsScanningAndStops() throws Exception {
        Results timedOut = start(3, 1, new Bundle());
        waitFor(() -> !timedOut.all.isEmpty(), 5000);
        assertEquals(-2006, timedOut.code());
        // The timeout has already closed the device scanner, before stopScan is called.
        assertFalse(device.scannerOpen);
        scanner.stopScan();
        idle();

        // KEEP_SCAN: the scanner reopens after a code and reads the next one until stopScan.
        Bundle config = new Bundle();
        config.putBoolean("KEEP_SCAN", true);
        device.scan("first".getBytes());
        Results kept = start(3, 10, config);
        waitFor(() -> !kept.all.isEmpty(), 5000);
        device.scan("second".getBytes());
        // anyMatch, because the list may hold repeats and "second" may not come second.
        waitFor(() -> kept.all.stream().anyMatch(r -> Arrays.equals("second".getBytes(), (byte[]) r[1])), 5000);
        // The first delivery is still "first".
        assertArrayEquals("first".getBytes(), kept.data());
        assertTrue(device.scannerOpen);

        scanner.stopScan();
        idle();
        assertFalse(device.scannerOpen);
    }

    @Test
    public void hdDecoderStopsAtItsLicenceOrLibrary() throws Exception {
        // No licence on the terminal: -2005.
        File licence = new File(Environment.getExternalStorageDirectory(), "hdcrt.lic");
        // Deleted so the test starts without a licence, whatever an earlier run left.
        licence.delete();
        Bundle config = new Bundle();
        config.putInt("scanner_type", 2);
        scanner.initScanner(config);
        Results noLicence = new Results();
        assertEquals(-2005, scanner.startScan(10, noLicence));
        assertEquals(-2005, noLicence.code());

        // With the licence key stored, the licence file is written; the decoder library is
        // missing on the host, so still -2005.
        device.apRecords.put(0xcc, new byte[256]);
        Results noLibrary = new Results();
        assertEquals(-2005, scanner.startScan(10, noLibrary));
        assertEquals(-2005, noLibrary.code());
        assertTrue(licence.exists());
    }

    @Test
    public void startScanNeedsAConfigurationAndAListener() throws Exception {
        // The service singleton outlives earlier tests, so its config is cleared to start with
        // none.
        ScannerServiceImpl.getInstance().scanConfig = null; // as in a fresh process
        Results results = new Results();
        assertEquals(-2, scanner.startScan(10, results));
        assertTrue(results.all.isEmpty());
        scanner.initScanner(new Bundle());
        // A null listener is refused with -2 too.
        assertEquals(-2, scanner.startScan(10, null));
        // Neither refusal started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
