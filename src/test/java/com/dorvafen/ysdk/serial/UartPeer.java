package com.dorvafen.ysdk.serial;

import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** The far end of a terminal UART: two FIFOs that the device stand-in maps the device path to. */
public final class UartPeer {
    private final MFFrameworkStandIn device;
    private final String path;
    private final OutputStream toTerminal;
    private final InputStream fromTerminal;

    private UartPeer(MFFrameworkStandIn device, String path, OutputStream toTerminal, InputStream fromTerminal) {
        this.device = device;
        this.path = path;
        this.toTerminal = toTerminal;
        this.fromTerminal = fromTerminal;
    }

    public static UartPeer map(MFFrameworkStandIn device, String path) throws IOException, InterruptedException {
        File dir = Files.createTempDirectory("uart").toFile();
        File in = new File(dir, "in");
        File out = new File(dir, "out");
        // mkfifo runs as an external command; a non-zero exit throws before anything is mapped.
        if (new ProcessBuilder("mkfifo", in.getPath(), out.getPath()).inheritIO().start().waitFor() != 0) {
            throw new IOException("mkfifo failed in " + dir);
        }
        device.mapUart(path, in.getPath(), out.getPath());
        // "rw" opens a FIFO without waiting for its other end (Linux).
        return new UartPeer(device, path, new FileOutputStream(new RandomAccessFile(in, "rw").getFD()),
                new FileInputStream(new RandomAccessFile(out, "rw").getFD()));
    }

    public void write(byte... bytes) throws IOException {
        toTerminal.write(bytes);
        toTerminal.flush();
    }

    /** What the terminal wrote, up to n bytes, waiting at most 2 s for them. */
    public byte[] read(int n) throws IOException, InterruptedException {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 2000;
        while (got.size() < n && System.currentTimeMillis() < end) {
            // Capping each read at available() keeps read from waiting on the pipe. With nothing
            // waiting, the loop sleeps 10 ms, so after 2 s it returns what it has, which can be
            // fewer than n bytes or none.
            int k = Math.min(fromTerminal.available(), n - got.size());
            if (k > 0) {
                byte[] b = new byte[k];
                got.write(b, 0, fromTerminal.read(b));
            } else {
                Thread.sleep(10);
            }
        }
        return got.toByteArray();
    }

    public int available() throws IOException {
        return fromTerminal.available();
    }

    /** Unmaps the device path and closes this end. */
    public void close() throws IOException {
        device.uartPaths.remove(path);
        device.uartSettings.remove(path);
        toTerminal.close();
        fromTerminal.close();
    }
}
