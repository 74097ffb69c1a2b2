package com.jieli.jl_bt_ota.b;

import android.bluetooth.BluetoothDevice;

import com.dorvafen.ysdk.bluetooth.gatt.BleScanMessage2;
import com.jieli.jl_bt_ota.interfaces.OtaListener;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.CommandBase;

/**
 * Connection listener of JlOtaManager: of the OtaListener events it hands on only the device
 * state, as h(device, status), where status 1 means connected and ready for commands.
 */
public abstract class a_2 implements OtaListener {

    public abstract void h(BluetoothDevice device, int status);

    @Override
    public void onDeviceStateChanged(BluetoothDevice device, int status) {
        h(device, status);
    }

    @Override
    public void onError(BaseError error) {
    }

    @Override
    public void onScanResult(BluetoothDevice device, BleScanMessage2 bleScanMessage) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
    }

    @Override
    public void onProgress(BluetoothDevice device, int opCode, int progress) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice device, int status) {
    }

    @Override
    public void onDeviceInfo(BluetoothDevice device, CommandBase deviceInfo) {
    }

    @Override
    public void onBluetoothState(boolean isOpen, boolean isConnected) {
    }

    @Override
    public void onDeviceRssi(BluetoothDevice device, int rssi) {
    }

    @Override
    public void onScanState(boolean rcspInited, boolean scanning) {
    }

    @Override
    public void onDeviceChanged(BluetoothDevice device) {
    }
}
