/*
 * onCreate starts a decode thread and the timeout, and the camera opens once a preview surface
 * exists. Each frame is decoded on the decode thread, and the result is posted back to the main
 * thread, where onDecoded either delivers it through ScannerServiceImpl or requests the next
 * frame. Because every frame request is one-shot, at most one frame is in flight. onDestroy
 * cancels pending main-thread work and closes the decoder on the decode thread.
 */
package com.dorvafen.ysdk.hddecoder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.hd.decoder.Decoder_jni;
import com.hd.decoder.Result;
import com.dorvafen.ysdk.R;
import com.dorvafen.ysdk.device.scanner.ScannerServiceImpl;
import com.dorvafen.ysdk.hddecoder.camera.CameraManager;

import java.io.IOException;

/**
 * HD decoder scan screen, started once the decoder is open. Preview frames of camera
 * CaptureConfig.getCameraId() go to the decoder one at a time; a code is delivered with 0, and
 * the screen closes unless keepScan is set. The timeout delivers -2006, back -2001.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    private static final int DECODE = 1;
    private CameraManager cameraManager;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Both the timeout and the decode results are posted here, so onDestroy can drop them together
     * with removeCallbacksAndMessages.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the preview surface exists. If the surface survives a pause, onResume opens the
     * camera at once instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ScannerServiceImpl.getInstance().deliverResult(-2006, null);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_activity_hd_capture);
        cameraManager = new CameraManager(this);
        decodeThread = new HandlerThread("hd-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] data = (byte[]) msg.obj;
                // Decoding runs on the decode thread so the main thread stays responsive. Any
                // message arriving here is treated as a frame held in obj.
                final Result result = Decoder_jni.getInstance().decoder_iDecode(data, data.length, 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDecoded(result);
                    }
                });
            }
        };
        // Converts seconds to milliseconds, so 30 gives 30000. A timeout of 0 fires as soon as the
        // main thread is free.
        mainHandler.postDelayed(timeoutTask, CaptureConfig.getTimeout() * 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.hd_capture_preview)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Closing the driver also clears the frame handler, so no frame arrives while paused, and
        // onResume reopens the camera.
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        // The close is queued on the decode thread so it runs after any decode already in
        // progress. quitSafely lets that queued close run before the looper stops.
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Decoder_jni.getInstance().decoder_iClose(0);
            }
        });
        decodeThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means holding the back key delivers -2001 only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ScannerServiceImpl.getInstance().deliverResult(-2001, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder, CaptureConfig.getCameraId());
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera not opened", e);
            ScannerServiceImpl.getInstance().deliverResult(-2999, null);
            finish();
            return;
        }
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    /**
     * Runs on the main thread with the decoder's answer for one frame.
     */
    private void onDecoded(Result result) {
        // A frame decoded after finish() must not deliver a second result or request more frames.
        if (isFinishing()) {
            return;
        }
        if (result != null && result.data != null && result.data.length > 0) {
            ScannerServiceImpl.getInstance().deliverResult(0, result.data);
            if (!CaptureConfig.isKeepScan()) {
                finish();
                return;
            }
        }
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
