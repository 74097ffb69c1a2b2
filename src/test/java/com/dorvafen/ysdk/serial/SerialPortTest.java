/*
 * Tests two serial APIs from the engine against UartPeer, which maps a device path to FIFOs and
 * works their far end: SerialPort opened by path, and SerialPortDriver on the USB gadget serial at
 * /dev/ttyGS0. Each API gets one round-trip test and one test of result codes. The codes are -2
 * for bad arguments, -4004 when not open, -4003 or -4001 when the mapped FIFOs do not exist, and
 * -4017 for unsupported settings. Mappings made with device.mapUart are removed in finally so the
 * paths do not leak into other tests.
 */
package com.dorvafen.ysdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvafen.yapi.device.serialport.SerialPort;
import com.dorvafen.yapi.device.serialport.SerialPortDriver;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.Test;

import java.util.Arrays;

/** Serial port by device path and the USB gadget serial (/dev/ttyGS0), with bytes through FIFOs. */
public class SerialPortTest extends EngineTestBase {

    /** Reads until something arrives (the driver gives 0 while nothing waits), at most 20 tries. */
    private static byte[] readPort(SerialPort port, int max) throws Exception {
        // The loop stops at the first non-zero read or after 20 tries of 100 ms. A negative read
        // ends it too, and Math.max turns that into an empty array.
        byte[] buf = new byte[max];
        int n = 0;
        for (int i = 0; i < 20 && n == 0; i++) {
            n = port.read(buf, max, 100);
        }
        return Arrays.copyOf(buf, Math.max(n, 0));
    }

    @Test
    public void portByPathOpensWritesReadsClearsAndCloses() throws Exception {
        UartPeer peer = UartPeer.map(device, "/dev/ttyS3");
        SerialPort port = engine.getSerialPort("/dev/ttyS3");
        try {
            // client order: baud, data bits, parity, stop bits; the driver's: baud, data, stop, parity
            assertEquals(0, port.openAndInit(9600, 7, 2, 1));
            // The recorded settings show stop bits 1 and parity 2 swapped into the driver's order.
            assertArrayEquals(new int[]{9600, 7, 1, 2}, device.uartSettings.get("/dev/ttyS3"));

            byte[] out = {1, 2, 3, 0x0D, 0x0A, 3, (byte) 0xFF};
            // Length 6 sends only the first six bytes; available 0 on the peer then shows that
            // 0xFF never went out.
            assertEquals(0, port.write(out, 6, 100));
            assertArrayEquals(Arrays.copyOf(out, 6), peer.read(6));
            assertEquals(0, peer.available());

            peer.write((byte) 9, (byte) 0, (byte) 0x80);
            assertArrayEquals(new byte[]{9, 0, (byte) 0x80}, readPort(port, 16));

            // Bytes that arrive before clearInputBuffer are discarded, so the next read returns 0.
            peer.write((byte) 5, (byte) 5);
            port.clearInputBuffer();
            assertEquals(0, port.read(new byte[16], 16, 100));

            assertEquals(0, port.close());
            // After close, read gives -4004, the same code as for a port that was never opened.
            assertEquals(-4004, port.read(new byte[16], 16, 100));
        } finally {
            port.close();
            peer.close();
        }
    }

    @Test
    public void portByPathChecksArgumentsAndState() throws Exception {
        SerialPort closed = engine.getSerialPort("/dev/ttyS4");
        // On a port that was never opened, read checks the open state first, so even a null buffer
        // gives -4004. write checks its arguments first: a null buffer, a length past the end, a
        // negative length or an empty buffer give -2. Closing a never-opened port returns 0.
        assertEquals(-4004, closed.read(null, 16, 100));
        assertEquals(-4004, closed.write(new byte[4], 4, 100));
        assertEquals(-2, closed.write(null, 0, 100));
        assertEquals(-2, closed.write(new byte[4], 5, 100));
        assertEquals(-2, closed.write(new byte[4], -1, 100));
        assertEquals(-2, closed.write(new byte[0], 0, 100));
        assertEquals(0, closed.close());

        // Mapping to FIFO paths that do not exist makes openAndInit fail with -4003.
        device.mapUart("/dev/ttyS5", "/nonexistent/uart/in", "/nonexistent/uart/out");
        try {
            assertEquals(-4003, engine.getSerialPort("/dev/ttyS5").openAndInit(9600, 8, 0, 1));
        } finally {
            device.uartPaths.remove("/dev/ttyS5");
            device.uartSettings.remove("/dev/ttyS5");
        }

        UartPeer peer = UartPeer.map(device, "/dev/ttyS4");
        try {
            assertEquals(0, closed.openAndInit(9600, 8, 0, 1));
            // Once the port is open, the same null read gives -2, as do a zero length and a length
            // past the buffer end.
            assertEquals(-2, closed.read(null, 16, 100));
            assertEquals(-2, closed.read(new byte[16], 0, 100));
            assertEquals(-2, closed.read(new byte[8], 16, 100));
        } finally {
            closed.close();
            peer.close();
        }
    }

    @Test
    public void gadgetSerialConnectsSendsReceivesClearsAndDisconnects() throws Exception {
        UartPeer peer = UartPeer.map(device, "/dev/ttyGS0");
        SerialPortDriver driver = engine.getSerialPortDriver(0);
        try {
            // The config string is baud, parity, data bits and stop bits, separated by commas.
            assertEquals(0, driver.connect("115200,N,8,1"));
            assertEquals(0, driver.send(new byte[]{0x41, 0x42, 0x43}, 2));
            assertArrayEquals(new byte[]{0x41, 0x42}, peer.read(2));
            assertEquals(0, peer.available());

            peer.write((byte) 0x43, (byte) 0x0D);
            byte[] buf = new byte[16];
            int n = 0;
            // This loop polls the same way readPort does, with 20 tries of 100 ms.
            for (int i = 0; i < 20 && n == 0; i++) {
                n = driver.recv(buf, 16, 100);
            }
            assertArrayEquals(new byte[]{0x43, 0x0D}, Arrays.copyOf(buf, Math.max(n, 0)));

            peer.write((byte) 7);
            // clrBuffer drops the pending byte, so recv waits out its full 300 ms and returns 0.
            driver.clrBuffer();
            long start = System.currentTimeMillis();
            assertEquals(0, driver.recv(buf, 16, 300));
            assertTrue(System.currentTimeMillis() - start >= 300);

            assertEquals(0, driver.disconnect());
            // After disconnect, recv gives -4004 as it would on a port never connected.
            assertEquals(-4004, driver.recv(buf, 16, 100));
        } finally {
            driver.disconnect();
            peer.close();
        }
    }

    @Test
    public void gadgetSerialChecksConfigArgumentsAndState() throws Exception {
        SerialPortDriver driver = engine.getSerialPortDriver(0);
        // Malformed strings give -2: a null, three fields, an empty field or non-numeric data
        // bits. Well-formed strings with unsupported values give -4017: baud 115201, parity X, 9
        // data bits or 3 stop bits.
        assertEquals(-2, driver.connect(null));
        assertEquals(-2, driver.connect("115200,N,8"));
        assertEquals(-2, driver.connect("115200,,8,1"));
        assertEquals(-2, driver.connect("115200,N,eight,1"));
        assertEquals(-4017, driver.connect("115201,N,8,1"));
        assertEquals(-4017, driver.connect("115200,X,8,1"));
        assertEquals(-4017, driver.connect("115200,E,9,1"));
        assertEquals(-4017, driver.connect("115200,O,8,3"));

        // When not connected, send with valid arguments gives -4004 but bad arguments give -2.
        // disconnect gives -4004, whereas SerialPort.close returns 0 in the same state.
        assertEquals(-4004, driver.send(new byte[2], 2));
        assertEquals(-2, driver.send(null, 0));
        assertEquals(-2, driver.send(new byte[2], 3));
        assertEquals(-4004, driver.recv(new byte[2], 2, 100));
        assertEquals(-4004, driver.disconnect());

        device.mapUart("/dev/ttyGS0", "/nonexistent/uart/in", "/nonexistent/uart/out");
        try {
            // Missing FIFOs give -4001 here, where SerialPort gives -4003. Lower-case "e" parity
            // is accepted, as the connect below shows.
            assertEquals(-4001, driver.connect("9600,e,7,2"));
        } finally {
            device.uartPaths.remove("/dev/ttyGS0");
            device.uartSettings.remove("/dev/ttyGS0");
        }

        UartPeer peer = UartPeer.map(device, "/dev/ttyGS0");
        try {
            assertEquals(0, driver.connect("9600,e,7,2"));
            assertEquals(-2, driver.recv(null, 2, 100));
            assertEquals(-2, driver.recv(new byte[2], 0, 100));
            assertEquals(-2, driver.recv(new byte[2], 3, 100));
        } finally {
            driver.disconnect();
            peer.close();
        }
    }
}
