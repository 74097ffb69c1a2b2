/*
 * Drives the Bluetooth printer service through one whole life cycle against BtPrinterStandIn on a
 * shadow bonded device. The cycle covers setup, discovery, connect, density, then plain,
 * compressed, italic and inverted printing, then a dropped link, a BLE firmware update and
 * deInitialize. Service callbacks land on the main looper, so next idles it while it polls queues
 * of event strings built by printerCallback and updateCallback. Print results arrive through
 * listener from PrinterTest. What reached the printer is read per TLV tag from BtPrinterStandIn,
 * whose 0x0043 payload grows with each print, at 48 bytes per 384-dot row.
 */
package com.dorvafen.ysdk.printer.bluetooth;

import static com.dorvafen.ysdk.printer.PrinterTest.bar;
import static com.dorvafen.ysdk.printer.PrinterTest.listener;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterCallback;
import com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterService;
import com.dorvafen.yapi.device.bluetoothprinter.IFirmwareUpdateCallback;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.BtPrinterStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth printer through the engine, against the printer stand-in on the far side of the
 * shadow SPP socket and GATT link. The service, its Bluetooth manager and the GATT helpers are
 * process singletons that keep the first run's adapter, and deInitialize ends them for good: so
 * setup, discovery, connect, density, print and update run in order in one method.
 */
public class BluetoothPrinterTest extends EngineTestBase {
    /**
     * MAC is bonded and carries BtPrinterStandIn; OTHER_MAC appears only through a discovery
     * broadcast and has no printer behind it.
     */
    private static final String MAC = "00:11:22:AA:BB:01";
    private static final String OTHER_MAC = "00:11:22:AA:BB:02";

    @Test
    public void setsUpDiscoversConnectsPrintsAndUpdatesFirmware() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is set up before the service is first used: it is enabled, the
        // printer device is named and bonded, and the bonded set is filled.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printerDevice = adapter.getRemoteDevice(MAC);
        shadowOf(printerDevice).setName("Printer");
        shadowOf(printerDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(printerDevice));
        BtPrinterStandIn standIn = BtPrinterStandIn.attach(printerDevice);
        try {
            IBluetoothPrinterService bt = engine.getBluetoothPrinter();
            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            IBluetoothPrinterCallback callback = printerCallback(events);

            // Setup.
            assertTrue(bt.initializePrinter());
            bt.registerCallback(callback);
            assertTrue(bt.isBluetoothAvailable());
            assertTrue(bt.isBluetoothEnabled());

            // Discovery: each device found once, then the end.
            assertTrue(bt.startDiscovery());
            BluetoothDevice other = adapter.getRemoteDevice(OTHER_MAC);
            shadowOf(other).setName("Other");
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other);
            // The same ACTION_FOUND is broadcast twice, yet only one "found" event is expected, so
            // a repeated device is reported once. It comes out unpaired because it is not in the
            // bonded set.
            RuntimeEnvironment.getApplication().sendBroadcast(found);
            RuntimeEnvironment.getApplication().sendBroadcast(found);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            assertEquals("found Other " + OTHER_MAC + " false", next(events));
            assertEquals("discovery finished", next(events));
            bt.stopDiscovery();

            // Connect: only a bonded or discovered device.
            assertFalse(bt.connectToDevice("00:11:22:AA:BB:99"));
            assertEquals("error 1004", next(events));
            assertTrue(bt.connectToDevice(MAC));
            // startsWith is used because the MAC text at the end of the event is not compared.
            assertTrue(next(events).startsWith("connected true"));
            assertTrue(bt.isConnected());
            assertEquals("Printer", bt.getConnectedDeviceName());

            // Density: one frame with TLV 0x0045.
            assertEquals(0, bt.setPrinterDensity(20));
            // Density 20 goes out as a single payload byte under TLV 0x0045.
            assertArrayEquals(new byte[]{20}, standIn.received(0x0045));

            // Print: a row of two columns, then a 20-row bar over the first 100 dots, left aligned.
            assertEquals(0, bt.appendText("AB", "", "CD", 24, 0));
            assertEquals(0, bt.appendImage(bar(384, 20, 100), 1));
            BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
            assertEquals(0, bt.startPrint(listener(results)));
            // The listener gets 0 once the whole page has gone out; the wait is at most 20 s.
            assertEquals(0, (int) results.poll(20, TimeUnit.SECONDS));
            byte[] data = standIn.received(0x0043);
            // A row is 384 dots at 8 dots per byte, so 48 bytes; the page opens with two blank
            // rows (96 bytes).
            assertEquals(0, data.length % 48);
            int rows = data.length / 48;
            assertArrayEquals(new byte[96], Arrays.copyOf(data, 96));
            // 100 dots make 12 full bytes (96 dots) plus the top 4 bits of byte 12, which is 0xF0.
            // Each of the last 20 rows must equal this exactly.
            byte[] barRow = new byte[48];
            Arrays.fill(barRow, 0, 12, (byte) 0xFF);
            barRow[12] = (byte) 0xF0;
            for (int r = rows - 20; r < rows; r++) {
                assertArrayEquals("bar row " + r, barRow, Arrays.copyOfRange(data, r * 48, r * 48 + 48));
            }
            // The text row: ink on the left and on the right, none in the middle.
            int[] ink = new int[3];
            for (int r = 2; r < rows - 20; r++) {
                for (int x = 0; x < 384; x++) {
                    if ((data[r * 48 + x / 8] & (0x80 >> (x % 8))) != 0) {
                        ink[x < 128 ? 0 : x < 256 ? 1 : 2]++;
                    }
                }
            }
            assertTrue(Arrays.toString(ink), ink[0] > 0 && ink[1] == 0 && ink[2] > 0);

            // Compressed: the same page goes as QuickLZ blocks in TLV 0x0143, whose headers
            // (size with the 9-byte header at 1, original size at 5, little-endian) cover the rows.
            Bundle compressed = new Bundle();
            compressed.putBoolean("COMPRESS_DATA_FLAG", true);
            bt.setConfig(compressed);
            bt.appendText("AB", "", "CD", 24, 0);
            bt.appendImage(bar(384, 20, 100), 1);
            assertEquals(0, bt.startPrint(listener(results)));
            assertEquals(0, (int) results.poll(20, TimeUnit.SECONDS));
            // Walks the blocks. The int at offset 1 is the block size including its 9-byte header,
            // so adding it moves pos to the next header; for example, a 400-byte block at 0 puts
            // the next one at 400. The int at offset 5 is the block's uncompressed size, and the
            // sizes must add up to the plain page's length.
            ByteBuffer blocks = ByteBuffer.wrap(standIn.received(0x0143)).order(ByteOrder.LITTLE_ENDIAN);
            int original = 0;
            for (int pos = 0; pos < blocks.capacity(); pos += blocks.getInt(pos + 1)) {
                original += blocks.getInt(pos + 5);
            }
            assertEquals(data.length, original);
            // The compressed print added nothing under 0x0043.
            assertEquals(data.length, standIn.received(0x0043).length);
            // An empty Bundle turns compression off again, so the later prints add to 0x0043 once
            // more.
            bt.setConfig(new Bundle());

            // Italic (2) keeps the asked size: its row is as tall as the plain row of that size.
            bt.appendText("AB", "", "", 40, 0);
            bt.appendText("AB", "", "", 40, 2);
            assertEquals(0, bt.startPrint(listener(results)));
            assertEquals(0, (int) results.poll(20, TimeUnit.SECONDS));
            List<Integer> heights = new ArrayList<>();
            byte[] sizes = standIn.received(0x0043);
            // Only rows from this print are scanned; they start where data ended, because the
            // 0x0043 payload accumulates. r runs one row past the end so a run that ends on the
            // last row is still recorded, and each unbroken run of non-blank rows is one text
            // row's height.
            for (int r = data.length / 48, run = 0; r <= sizes.length / 48; r++) {
                boolean inked = r < sizes.length / 48 && !Arrays.equals(new byte[48], Arrays.copyOfRange(sizes, r * 48, r * 48 + 48));
                if (inked) {
                    run++;
                } else if (run > 0) {
                    heights.add(run);
                    run = 0;
                }
            }
            // Two runs mean the plain and italic rows were separated by blank rows; equal runs
            // mean the italic row kept size 40.
            assertEquals(2, heights.size());
            assertEquals(heights.get(0), heights.get(1));

            // Inverted (8): white letters on a black band across the row, not a solid bar.
            bt.appendText("AB", "", "", 24, 8);
            assertEquals(0, bt.startPrint(listener(results)));
            assertEquals(0, (int) results.poll(20, TimeUnit.SECONDS));
            byte[] inverted = standIn.received(0x0043);
            int band = 0;
            int white = 0;
            // A band row has both its leftmost dot (0x80 of byte 0) and its rightmost dot (0x01 of
            // byte 47) set. Clear bits in such rows count as white, and a solid bar would leave
            // white at 0.
            for (int r = sizes.length / 48; r < inverted.length / 48; r++) {
                if ((inverted[r * 48] & 0x80) != 0 && (inverted[r * 48 + 47] & 0x01) != 0) {
                    band++;
                    for (int b = r * 48; b < r * 48 + 48; b++) {
                        white += 8 - Integer.bitCount(inverted[b] & 0xFF);
                    }
                }
            }
            assertTrue(band > 0);
            assertTrue("white letters in the band", white > 0);

            // The printer drops the SPP link: the read fails, and the link no longer counts as up.
            standIn.close();
            assertEquals("error 1004", next(events));
            assertFalse(bt.isConnected());

            // Firmware update over BLE: the SPP link is dropped, the image goes over in blocks.
            byte[] firmware = new byte[2000];
            // Random content means the byte-for-byte comparison with what the printer got cannot
            // pass on fill bytes alone.
            new SecureRandom().nextBytes(firmware);
            BlockingQueue<String> update = new LinkedBlockingQueue<>();
            assertEquals(0, bt.startUpdate(firmware, updateCallback(update)));
            // The update first drops the SPP link, which the printer callback reports as a failed
            // connection state with a null MAC.
            assertEquals("connected false null", next(events));
            assertEquals("started", next(update));
            List<String> progress = new ArrayList<>();
            String event;
            // Progress events are collected until the first other event, which must be the
            // completion.
            while ((event = next(update)).startsWith("progress")) {
                progress.add(event);
            }
            // Only the last progress event is checked, not how many there were.
            assertEquals("progress 0 100", progress.get(progress.size() - 1));
            assertEquals("completed true", event);
            assertArrayEquals(firmware, standIn.firmware());
            assertFalse(bt.isConnected());
            BlockingQueue<Integer> unconnected = new LinkedBlockingQueue<>();
            bt.appendText("X", "", "", 24, 0);
            // With no link, startPrint returns -1 at once and the listener gets -1000.
            assertEquals(-1, bt.startPrint(listener(unconnected)));
            assertEquals(-1000, (int) unconnected.poll(1, TimeUnit.SECONDS));

            // deInitialize: callbacks are let go.
            assertTrue(bt.deInitialize());
            assertFalse(bt.initializePrinter());
            assertFalse(bt.connectToDevice(""));
            // Idling runs anything posted to the main looper; the empty queue then shows the
            // released callback got nothing from the failed calls.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(events.poll());
        } finally {
            standIn.close();
        }
    }

    @Test
    public void rejectsBadArgumentsAndAnUninitializedPrint() throws Exception {
        IBluetoothPrinterService bt = engine.getBluetoothPrinter();
        // A null listener and a density outside 0..255 give -2, while startUpdate gives -1 for a
        // null image or a null callback.
        assertEquals(-2, bt.startPrint(null));
        assertEquals(-2, bt.setPrinterDensity(-1));
        assertEquals(-2, bt.setPrinterDensity(256));
        assertEquals(-1, bt.startUpdate(null, updateCallback(new LinkedBlockingQueue<>())));
        assertEquals(-1, bt.startUpdate(new byte[16], null));
        assertFalse(bt.connectToDevice(""));
        // Before initializePrinter (or after deInitialize) nothing is appended or printed.
        assertEquals(-1000, bt.appendText("A", "", "", 24, 0));
        assertEquals(-1000, bt.appendImage(bar(8, 8, 8), 0));
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        assertEquals(-1, bt.startPrint(listener(results)));
        // An uninitialized print returns -1 and passes -1001 to the listener, unlike the -1000
        // from append and from the unconnected print.
        assertEquals(-1001, (int) results.poll(1, TimeUnit.SECONDS));
    }

    // --- helpers ---

    /** The next event, idling the main looper (where the service posts its callbacks) meanwhile. */
    private static String next(BlockingQueue<String> events) throws InterruptedException {
        // Makes at most 400 polls of 50 ms, or 20 s, and idles the main looper before each so
        // posted callbacks can fill the queue. It throws instead of returning null, so a missing
        // event fails the test right here.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no event within 20 s");
    }

    /**
     * Each callback becomes one string so whole events can be compared with assertEquals; onError
     * keeps only the code and drops the message.
     */
    private static IBluetoothPrinterCallback printerCallback(BlockingQueue<String> events) {
        return new IBluetoothPrinterCallback.Stub() {
            @Override
            public void onDeviceFound(String name, String mac, boolean isPaired) {
                events.add("found " + name + " " + mac + " " + isPaired);
            }

            @Override
            public void onDiscoveryFinished() {
                events.add("discovery finished");
            }

            @Override
            public void onConnectionStateChanged(boolean success, String mac) {
                events.add("connected " + success + " " + mac);
            }

            @Override
            public void onDataReceived(String text) {
                events.add("data " + text);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
    }

    /**
     * Update events become strings in the same way, but here the error keeps both its code and its
     * message.
     */
    private static IFirmwareUpdateCallback updateCallback(BlockingQueue<String> events) {
        return new IFirmwareUpdateCallback.Stub() {
            @Override
            public void onUpgradeStarted() {
                events.add("started");
            }

            @Override
            public void onUpgradeProgress(int current, int total) {
                events.add("progress " + current + " " + total);
            }

            @Override
            public void onUpgradeCompleted(boolean success) {
                events.add("completed " + success);
            }

            @Override
            public void onUpgradeError(String message, int code) {
                events.add("error " + code + " " + message);
            }

            @Override
            public void onUpgradeCancelled() {
                events.add("cancelled");
            }
        };
    }
}
