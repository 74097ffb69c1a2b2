/*
 * Checks that the engine's log recorder captures Log output into its file only while it is open,
 * with getStatus reading -1 when closed and 0 when open. Each test writes lines made unique by
 * System.nanoTime, so text left in the file by earlier runs can never match them. Closing is done
 * in finally so that a failed assertion cannot leave recording on for later tests.
 */
package com.dorvafen.ysdk.logrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;

import com.dorvafen.yapi.device.logrecorder.LogRecorder;
import com.dorvafen.ysdk.EngineTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The log recorder records the process log into the file it names, between open and close. */
public class LogRecorderTest extends EngineTestBase {

    /**
     * A missing file reads as the empty string, so the contains checks fail as assertions instead
     * of throwing.
     */
    private static String read(String path) throws Exception {
        File file = new File(path);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void recordsLogLinesBetweenOpenAndClose() throws Exception {
        LogRecorder recorder = engine.getLogRecorder();
        String inside = "till closed " + System.nanoTime();
        String after = "after close " + System.nanoTime();
        assertEquals(-1, recorder.getStatus());
        try {
            assertEquals(0, recorder.openRecorder(new Bundle()));
            assertEquals(0, recorder.getStatus());
            Log.i("LogRecorderTest", inside);
        } finally {
            assertEquals(0, recorder.closeRecorder(new Bundle()));
        }
        assertEquals(-1, recorder.getStatus());
        Log.i("LogRecorderTest", after);

        String path = recorder.getLogFilePath();
        assertTrue(path, path.endsWith(File.separator + "log"));
        String text = read(path);
        assertTrue(text.contains(inside));
        // The line logged after close must be absent, which shows that recording stopped at close.
        assertFalse(text.contains(after));
    }

    @Test
    public void openTwiceKeepsOneRecordingThatOneCloseEnds() throws Exception {
        LogRecorder recorder = engine.getLogRecorder();
        String line = "recorded once " + System.nanoTime();
        try {
            assertEquals(0, recorder.openRecorder(null));
            assertEquals(0, recorder.openRecorder(null));
            Log.i("LogRecorderTest", line);
        } finally {
            assertEquals(0, recorder.closeRecorder(null));
        }
        assertEquals(-1, recorder.getStatus());
        String text = read(recorder.getLogFilePath());
        // Equal first and last indexes mean the line appears at most once, so the second open did
        // not start a second recording that wrote it twice. The next check makes sure it appears
        // at all.
        assertEquals(text.indexOf(line), text.lastIndexOf(line));
        assertTrue(text.contains(line));
    }
}
