/*
 * Callback for GattHelper.writeData that passes back the target device, the service and
 * characteristic UUIDs and the bytes that were written.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Result of GattHelper.writeData: success is true when every piece of values was written.
 */
public interface WriteCallback {
    void onWriteResult(BluetoothDevice device, UUID service, UUID character, boolean success, byte[] values);
}
