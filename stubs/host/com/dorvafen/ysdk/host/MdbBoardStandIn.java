/*
 * A reader thread runs serve, which collects the terminal's bytes in a buffer and hands that
 * buffer to BtPrinterStandIn.takeFrames with answer as the callback; answer updates the shared
 * state and writes one reply. The gpio and leds maps are concurrent, toBus is guarded by this
 * object's lock, and every write is serialized on the toTerminal stream's lock. This keeps replies
 * from the reader thread and pushes from pressKey or receiveFromBus on the run's thread from
 * interleaving. A reply repeats the request's sequence byte (index 7), while pushes take their own
 * counter, which wraps from 255 back to 0.
 */
package com.dorvafen.ysdk.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the MDB board on the far side of the terminal's serial line, under Robolectric.
 * <p>
 * A thread reads the M66 frames the terminal writes ("MF", 2-byte BCD length, reserved byte,
 * 2-byte command, sequence, TLVs of 2-byte tag and 2-byte length, 0x02, LRC: XOR from the length
 * through 0x02) and answers each one with its command, its sequence, response code "00" and:
 * 0x3201 data is kept as sent on to the MDB bus; 0x3203 [LE gpio][LE level] keeps the level;
 * 0x3205 [LE gpio] is answered with TLV 0x3206 [LE level] (0 until set); 0x3208 [LE led][LE state]
 * keeps the state. A frame with a wrong LRC gets no answer.
 * <p>
 * Key events (TLV 0x3207 [LE status][LE key]) and data from the MDB bus (TLV 0x3200) reach the
 * terminal only when a run calls pressKey or receiveFromBus.
 * <p>
 * attach(device, path) links it to the terminal through two FIFOs that the firmware service
 * stand-in maps the device path to.
 */
public class MdbBoardStandIn {
    private static final int MDB_COMMAND = 0x900A;

    private final InputStream fromTerminal;
    private final OutputStream toTerminal;
    private final Map<Integer, Integer> gpio = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> leds = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream toBus = new ByteArrayOutputStream();
    private final Thread thread = new Thread(this::serve, "MdbBoardStandIn");
    private volatile boolean closed;
    private int pushSequence;

    public MdbBoardStandIn(InputStream fromTerminal, OutputStream toTerminal) {
        this.fromTerminal = fromTerminal;
        this.toTerminal = toTerminal;
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Makes two FIFOs in a new temporary folder, maps the device path to them on the firmware
     * service stand-in (the terminal reads "in" and writes "out") and answers on them.
     */
    public static MdbBoardStandIn attach(MFFrameworkStandIn device, String devicePath)
            throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("mdb").toFile();
        File toTerminal = new File(dir, "in");
        File fromTerminal = new File(dir, "out");
        if (new ProcessBuilder("mkfifo", toTerminal.getPath(), fromTerminal.getPath()).inheritIO().start().waitFor() != 0) {
            throw new IOException("mkfifo failed in " + dir);
        }
        device.mapUart(devicePath, toTerminal.getPath(), fromTerminal.getPath());
        // "rw" opens a FIFO without waiting for its other end (Linux).
        return new MdbBoardStandIn(new FileInputStream(new RandomAccessFile(fromTerminal, "rw").getFD()),
                new FileOutputStream(new RandomAccessFile(toTerminal, "rw").getFD()));
    }

    public void close() {
        closed = true;
        thread.interrupt();
    }

    /** The level last set on this GPIO, 0 if never set. */
    public int gpio(int number) {
        return gpio.getOrDefault(number, 0);
    }

    /** The state last set on this LED, or -1 if never set. */
    public int led(int index) {
        return leds.getOrDefault(index, -1);
    }

    /** Every byte the terminal has sent on to the MDB bus, in order. */
    public synchronized byte[] sentToBus() {
        return toBus.toByteArray();
    }

    /** A key on the board: the terminal gets a 0x3207 frame. */
    public void pressKey(int status, int key) throws IOException {
        write(frame(nextPushSequence(), false, 0x3207, concat(le(status), le(key))));
    }

    /** Data arriving from the MDB bus: the terminal gets a 0x3200 frame. */
    public void receiveFromBus(byte[] data) throws IOException {
        write(frame(nextPushSequence(), false, 0x3200, data));
    }

    private synchronized int nextPushSequence() {
        return pushSequence++ & 0xFF;
    }

    private void serve() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (!closed) {
            int n;
            try {
                n = fromTerminal.read(chunk);
            } catch (IOException e) {
                return;
            }
            if (n < 0) {
                return;
            }
            pending.write(chunk, 0, n);
            BtPrinterStandIn.takeFrames(pending, this::answer);
        }
    }

    private void answer(byte[] request) {
        byte lrc = 0;
        for (int i = 2; i < request.length - 1; i++) {
            lrc ^= request[i];
        }
        if (request[request.length - 2] != 0x02 || lrc != request[request.length - 1] || request.length < 10) {
            return;
        }
        // the level a 0x3205 asks for, answered in a 0x3206
        byte[][] level = new byte[1][];
        BtPrinterStandIn.eachTlv(request, (t, v) -> {
            if (t == 0x3201) {
                synchronized (this) {
                    toBus.write(v, 0, v.length);
                }
            } else if (t == 0x3203 && v.length >= 8) {
                gpio.put(le(v, 0), le(v, 4));
            } else if (t == 0x3205 && v.length >= 4) {
                level[0] = le(gpio(le(v, 0)));
            } else if (t == 0x3208 && v.length >= 8) {
                leds.put(le(v, 0), le(v, 4));
            }
        });
        try {
            write(frame(request[7] & 0xFF, true, level[0] == null ? -1 : 0x3206, level[0]));
        } catch (IOException e) {
            // The terminal closed its end; nothing to answer to.
        }
    }

    /** A 0x900A frame; with reply, response code "00" follows the sequence. A tag below 0 adds no TLV. */
    private static byte[] frame(int sequence, boolean reply, int tag, byte[] value) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(MDB_COMMAND >> 8);
        body.write(MDB_COMMAND & 0xFF);
        body.write(sequence);
        if (reply) {
            body.write('0');
            body.write('0');
        }
        if (tag >= 0) {
            body.write(tag >> 8);
            body.write(tag & 0xFF);
            body.write(value.length >> 8);
            body.write(value.length & 0xFF);
            body.write(value, 0, value.length);
        }
        int len = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x4D);
        out.write(0x46);
        out.write((len / 1000 % 10) << 4 | (len / 100 % 10));
        out.write((len / 10 % 10) << 4 | (len % 10));
        out.write(body.toByteArray(), 0, len);
        out.write(0x02);
        byte[] frame = Arrays.copyOf(out.toByteArray(), out.size() + 1);
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    private void write(byte[] frame) throws IOException {
        synchronized (toTerminal) {
            toTerminal.write(frame);
            toTerminal.flush();
        }
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
