/*
 * Controls a log recorder through the LogRecorder binder stub, passing start, stop and status
 * queries to the static LogRecorderManager.
 */
package com.dorvafen.ysdk.logrecorder;

import android.os.Bundle;

import com.dorvafen.yapi.device.logrecorder.LogRecorder;
import com.dorvafen.ysdk.Logger;

public class LogRecorderImpl extends LogRecorder.Stub {
    private static LogRecorderImpl instance;

    private LogRecorderImpl() {
    }

    public synchronized static LogRecorderImpl getInstance() {
        if (instance == null) {
            instance = new LogRecorderImpl();
        }
        Logger.debugLong("LogReaderImpl", "getInstance()");
        return instance;
    }

    @Override
    public int closeRecorder(Bundle bundle) {
        // The Bundle is not read; stop is called and 0 is returned whatever state the recorder is
        // in.
        LogRecorderManager.stop();
        return 0;
    }

    @Override
    public String getLogFilePath() {
        // The name "log" is joined directly to logDirectory, with no separator added here.
        return LogRecorderManager.logDirectory + "log";
    }

    @Override
    public int getStatus() {
        // Status is 0 while recording runs and -1 otherwise.
        return LogRecorderManager.isRunning() ? 0 : -1;
    }

    @Override
    public int openRecorder(Bundle bundle) {
        // Opening a recorder that is already running reports success without starting it again.
        if (LogRecorderManager.isRunning()) {
            return 0;
        }
        LogRecorderManager.start();
        return 0;
    }


}
