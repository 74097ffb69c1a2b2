package com.dorvafen.yapi.device.logrecorder;

import android.os.Bundle;

interface LogRecorder {
    int openRecorder(in Bundle bundle);
    int closeRecorder(in Bundle bundle);
    int getStatus();
    String getLogFilePath();
}
