/*
 * Being abstract with no abstract methods, it is used only through a subclass, which may override
 * any subset of the six event methods. The old and new state pairs let a receiver see the
 * transition, not just the end state.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * BLE events for BleManager's callbacks; each one is ignored unless overridden.
 */
public abstract class BleCallback {

    public void onEnabledChanged(boolean enabled) {
    }

    public void onConnectionStateChanged(BluetoothDevice device, int oldState, int newState) {
    }

    public void onBondStateChanged(BluetoothDevice device, int oldBondState, int newBondState) {
    }

    public void onScanResult(BluetoothDevice device, BleScanMessage2 msg) {
    }

    public void onDiscoveryChanged(boolean discovering, int status) {
    }

    public void onCharacteristicChanged(BluetoothDevice device, int status, UUID uuid, byte[] value) {
    }
}
