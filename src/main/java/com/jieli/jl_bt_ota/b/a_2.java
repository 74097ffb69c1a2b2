/*
 * An abstract type with one method that an implementer must override to receive connection
 * changes.
 */
package com.jieli.jl_bt_ota.b;

import android.bluetooth.BluetoothDevice;

/**
 * Connection listener of JlOtaManager: h(device, status), where status 1 means connected and
 * ready for commands.
 */
public abstract class a_2 {

    public abstract void h(BluetoothDevice device, int status);
}
