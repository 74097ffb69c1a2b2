package com.dorvafen.yapi.device.scanner;

import android.os.Bundle;
import com.dorvafen.yapi.device.scanner.OnScannedListener;

interface InnerScanner {
    void initScanner(in Bundle bundle);
    int startScan(int timeout, OnScannedListener listener);
    void stopScan();
}
