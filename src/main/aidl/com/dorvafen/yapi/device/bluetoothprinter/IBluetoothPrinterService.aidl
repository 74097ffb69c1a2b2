package com.dorvafen.yapi.device.bluetoothprinter;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.dorvafen.yapi.device.bluetoothprinter.IBluetoothPrinterCallback;
import com.dorvafen.yapi.device.bluetoothprinter.IFirmwareUpdateCallback;
import com.dorvafen.yapi.device.printer.OnPrintListener;

interface IBluetoothPrinterService {
    boolean initializePrinter();
    boolean deInitialize();
    void setConfig(in Bundle config);
    void registerCallback(IBluetoothPrinterCallback callback);
    void unregisterCallback(IBluetoothPrinterCallback callback);
    boolean isBluetoothAvailable();
    boolean isBluetoothEnabled();
    boolean startDiscovery();
    void stopDiscovery();
    boolean connectToDevice(String deviceAddress);
    void disconnect();
    boolean isConnected();
    String getConnectedDeviceName();
    int setPrinterDensity(int density);
    int appendText(String text, String mid, String right, int fontSize, int style);
    int appendImage(in Bitmap image, int align);
    int startPrint(OnPrintListener printListener);
    int startUpdate(in byte[] fw, IFirmwareUpdateCallback upgradeCallback);
}
