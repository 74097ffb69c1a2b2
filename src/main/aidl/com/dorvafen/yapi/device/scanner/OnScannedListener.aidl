package com.dorvafen.yapi.device.scanner;

interface OnScannedListener {
    void onScanResult(int retCode, in byte[] data);
}
