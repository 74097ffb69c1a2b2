/*
 * Log capture is held in static state. start runs logcat writing to a file, and if that process
 * cannot be launched it falls back to teeing System.out and System.err into the file in append
 * mode. stop undoes whichever of the two was set up, and isRunning keeps start from running twice.
 */
package com.dorvafen.ysdk.logrecorder;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Records the process log into logDirectory + "log" between start and stop. logcat writes the
 * file; where no logcat can be run, the process's standard output and error are copied into it.
 */
public class LogRecorderManager {
    private static final String TAG = "LogRecorderManager";

    /**
     * Ends in a separator; callers append the file name "log".
     */
    public static String logDirectory = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "ysdk_log" + File.separator;

    private static Process logcat;
    private static OutputStream file;
    private static PrintStream out, err;

    public static synchronized void start() {
        if (isRunning()) {
            return;
        }
        new File(logDirectory).mkdirs();
        String path = logDirectory + "log";
        try {
            // The threadtime format adds date, time, process and thread IDs to each line, and -f
            // makes logcat write to the file itself.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "-f", path});
        } catch (IOException e) {
            Log.w(TAG, "no logcat, recording standard output and error: " + e.getMessage());
            try {
                // The file is opened for appending, so output from earlier sessions is kept. If it
                // cannot be opened, nothing is recorded and isRunning stays false.
                file = new FileOutputStream(path, true);
            } catch (IOException e2) {
                Log.e(TAG, "cannot open " + path, e2);
                return;
            }
            // The original streams are saved so that stop can put them back.
            out = System.out;
            err = System.err;
            System.setOut(new PrintStream(new Tee(out, file), true));
            System.setErr(new PrintStream(new Tee(err, file), true));
        }
    }

    public static synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        } else if (file != null) {
            // The streams are restored before the file is closed, so no write lands on a closed
            // file.
            System.setOut(out);
            System.setErr(err);
            try {
                file.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            file = null;
        }
    }

    public static synchronized boolean isRunning() {
        return logcat != null || file != null;
    }

    /**
     * Writes every byte to the original stream and to the log file.
     */
    private static class Tee extends OutputStream {
        private final OutputStream first, second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws IOException {
            // The original stream is written first, so if it throws, the file gets nothing for
            // that call.
            first.write(b);
            second.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            first.flush();
            second.flush();
        }
    }
}
