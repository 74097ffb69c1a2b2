/*
 * Base class giving every GATT and scan event an empty body, so subclasses such as
 * GattEventDispatcher and BleManager's adapter override only what they need.
 * onConnectionStateChanged carries only the new state. onBondStateChanged takes the new bond state
 * before the old one. The characteristic events identify their target by both service UUID and
 * characteristic UUID.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

public abstract class GattEventListener {

    public void onEnabledChanged(final boolean enabled) {

    }

    public void onConnectionStateChanged(final BluetoothDevice device, final int newState) {

    }

    public void onBondStateChanged(final BluetoothDevice device, final int newBondState, final int oldBondState) {

    }

    public void onCharacteristicChanged(BluetoothDevice device, final UUID serviceUuid, final UUID character, final byte[] value) {
    }

    public void onCharacteristicRead(BluetoothDevice device, final UUID serviceUuid, final UUID character, final int status) {
    }

    public void onServicesDiscovered(BluetoothDevice device, final int status, final List<BluetoothGattService> services) {

    }

    public void onCharacteristicWrite(BluetoothDevice device, final UUID serviceUuid, final UUID character, final byte[] value, final int status) {

    }

    public void onScanResult(BluetoothDevice device, BleScanMessage2 msg) {

    }

    public void onDiscoveryChanged(final boolean discovering) {
    }

}
