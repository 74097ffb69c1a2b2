/*
 * Reads the default adapter afresh on every isEnabled call, so the answer reflects the moment of
 * the call, and the single instance holds no state.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;

/**
 * Whether BLE can be used now: the device has an adapter and it is switched on.
 */
public class BleConfig {
    private static final BleConfig instance = new BleConfig();

    public static BleConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
