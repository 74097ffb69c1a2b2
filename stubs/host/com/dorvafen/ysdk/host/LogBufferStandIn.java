package com.dorvafen.ysdk.host;

import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stands for the device's log buffer under Robolectric. The host has no logcat, so
 * android.util.Log lines go to the process's standard output as it is when each line is written;
 * that is where LogRecorderManager records the process log from when it finds no logcat.
 * install() once before App runs.
 */
public final class LogBufferStandIn {
    private LogBufferStandIn() {
    }

    public static void install() {
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                System.out.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                System.out.write(b, off, len);
            }

            @Override
            public void flush() {
                System.out.flush();
            }
        }, true);
    }
}
