/*
 * Per-device sequence source; the device argument lets each connection keep its own counter.
 */
package com.jieli.jl_bt_ota.interfaces.sequence;

import android.bluetooth.BluetoothDevice;

/**
 * Hands out the opCodeSn of the next command sent to a device.
 */
public interface SequenceNumberGenerator {
    int nextSequence(BluetoothDevice device);
}
