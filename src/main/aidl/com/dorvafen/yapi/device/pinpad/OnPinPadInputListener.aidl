package com.dorvafen.yapi.device.pinpad;

interface OnPinPadInputListener {
    void onSendKey(byte keyCode);
    void onInputResult(int retCode, in byte[] data, String ksn);
}
