/*
 * Callback contract for the OTA link, one method per event. Each method that concerns one device
 * receives its BluetoothDevice together with an int status, progress or RSSI value.
 * onBluetoothState and onScanState take no device and report only adapter-wide or scan-wide flags.
 */
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

import com.dorvafen.ysdk.bluetooth.gatt.BleScanMessage2;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.CommandBase;

/**
 * Device-side events of the OTA link (connection, scan, readiness, device info).
 */
public interface OtaListener {
    void onError(BaseError error);

    void onDeviceStateChanged(BluetoothDevice device, int status);

    void onScanResult(BluetoothDevice device, BleScanMessage2 bleScanMessage);

    void onDeviceDisconnected(BluetoothDevice device, int status);

    void onProgress(BluetoothDevice device, int opCode, int progress);

    void onDeviceReady(BluetoothDevice device, int status);

    void onDeviceInfo(BluetoothDevice device, CommandBase deviceInfo);

    void onBluetoothState(boolean isOpen, boolean isConnected);

    void onDeviceRssi(BluetoothDevice device, int rssi);

    void onScanState(boolean rcspInited, boolean scanning);

    void onDeviceChanged(BluetoothDevice device);
}
