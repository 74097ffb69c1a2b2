/*
 * Tests the MDB service end to end against MdbBoardStandIn, which serves a UART path through two
 * FIFOs. The first test connects and checks three things: GPIO, LED and send commands reach the
 * board and get its answers, and key presses and bus data pushed by the board reach the registered
 * callbacks. The second test checks the -2 argument codes, the -1 result when not connected, and
 * the timeout when a mapped port never answers. Each test removes or closes what it mapped in a
 * finally block, so later tests see the device map unchanged.
 */
package com.dorvafen.ysdk.mdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.codec.ByteUtils;

import com.dorvafen.yapi.device.mdb.IKeyEventCallback;
import com.dorvafen.yapi.device.mdb.IMdbService;
import com.dorvafen.yapi.device.mdb.IRecvCallback;
import com.dorvafen.ysdk.EngineTestBase;
import com.dorvafen.ysdk.host.MdbBoardStandIn;
import com.dorvafen.ysdk.serial.UartPeer;

import org.junit.Test;

import java.util.Arrays;

/** The MDB board through its M66 frames, against the board stand-in on the far side of two FIFOs. */
public class MdbTest extends EngineTestBase {

    @Test
    public void boardAnswersSendGpioLedAndPushesKeysAndData() throws Exception {
        MdbBoardStandIn board = MdbBoardStandIn.attach(device, "/dev/ttyMDB");
        IMdbService mdb = engine.getMdbService();
        // One-element arrays let the anonymous callbacks store results that the polling loop below
        // can read, since captured locals must be effectively final.
        final int[] key = new int[2];
        final byte[][] received = new byte[1][];
        try {
            assertEquals(0, mdb.connect("/dev/ttyMDB"));
            // The pin value is checked on the board side first, then read back through getGpio;
            // pin 4 was never set, so it reads 0.
            assertEquals(0, mdb.setGpio(3, 1));
            assertEquals(1, board.gpio(3));
            assertEquals(1, mdb.getGpio(3));
            assertEquals(0, mdb.getGpio(4));
            assertEquals(0, mdb.setLed(2, 1));
            assertEquals(1, board.led(2));
            // The length argument is 3, so only the first three of the four bytes must reach the
            // bus and 0x40 must not.
            assertEquals(0, mdb.send(new byte[]{0x10, 0x20, (byte) 0x93, 0x40}, 3));
            assertArrayEquals(new byte[]{0x10, 0x20, (byte) 0x93}, board.sentToBus());

            assertEquals(0, mdb.registerKeyEvent(new IKeyEventCallback.Stub() {
                @Override
                public void onKeyEvent(int status, int keyCode) {
                    key[0] = status;
                    key[1] = keyCode;
                }
            }));
            assertEquals(0, mdb.registerRecv(new IRecvCallback.Stub() {
                @Override
                public void onRecv(byte[] data, int length) {
                    received[0] = Arrays.copyOf(data, length);
                }
            }));
            // Both pushes come from the board side, and the callbacks fire later, off this thread.
            board.pressKey(1, 0x35);
            board.receiveFromBus(new byte[]{7, 0, 1});
            // Waits at most 40 × 50 ms = 2 s, idling the main looper each pass so posted callbacks
            // run. It stops once a non-zero key code and some received data have both arrived.
            for (int i = 0; i < 40 && (key[1] == 0 || received[0] == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(new int[]{1, 0x35}, key);
            assertArrayEquals(new byte[]{7, 0, 1}, received[0]);
            // disconnect closes the port
            mdb.disconnect();
            // A write through SerialPortUtil returning -1 right after disconnect is what shows the
            // port was closed.
            assertEquals(-1, SerialPortUtil.write(new byte[1], 1));
        } finally {
            // Cleanup runs even after a failed assertion: null unregisters both callbacks, and the
            // path mapping is removed so no later test finds /dev/ttyMDB.
            mdb.registerKeyEvent(null);
            mdb.registerRecv(null);
            mdb.disconnect();
            board.close();
            device.uartPaths.remove("/dev/ttyMDB");
        }
    }

    @Test
    public void argumentsAreCheckedAndUnansweredCommandsFail() throws Exception {
        IMdbService mdb = engine.getMdbService();
        // Null or blank paths, negative pins, a GPIO value of 2, a negative LED value, a null
        // buffer, and lengths of -1 or past the buffer end all give -2.
        assertEquals(-2, mdb.connect(null));
        assertEquals(-2, mdb.connect(" "));
        assertEquals(-2, mdb.setGpio(-1, 0));
        assertEquals(-2, mdb.setGpio(1, 2));
        assertEquals(-2, mdb.getGpio(-1));
        assertEquals(-2, mdb.setLed(-1, 1));
        assertEquals(-2, mdb.setLed(1, -1));
        assertEquals(-2, mdb.send(null, 0));
        assertEquals(-2, mdb.send(new byte[2], 3));
        assertEquals(-2, mdb.send(new byte[2], -1));

        // not connected: no frame goes out and nothing is waited for
        mdb.disconnect();
        assertEquals(-1, mdb.setGpio(1, 1));

        // connected, but no board answers: the command gives up after its 5 s wait
        UartPeer silent = UartPeer.map(device, "/dev/ttyMDB2");
        try {
            assertEquals(0, mdb.connect("/dev/ttyMDB2"));
            long start = System.currentTimeMillis();
            assertEquals(-1, mdb.setLed(1, 1));
            // The bound of 4900 ms leaves 100 ms of slack below the 5 s wait.
            assertTrue(System.currentTimeMillis() - start >= 4900);
            // the request went out: "MF", length 16, command 900A, sequence, TLV 3208 [LE 1][LE 1], 02, LRC
            byte[] frame = silent.read(22);
            assertEquals("4D46001600900A", ByteUtils.toHexString(Arrays.copyOf(frame, 7)));
            assertEquals("32080008010000000100000002", ByteUtils.toHexString(Arrays.copyOfRange(frame, 8, 21)));
        } finally {
            mdb.disconnect();
            silent.close();
        }
    }
}
