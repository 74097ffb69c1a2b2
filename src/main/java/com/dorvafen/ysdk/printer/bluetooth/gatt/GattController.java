/*
 * A process-wide singleton over GattHelper. getRemoteDevice and connect both update lastDevice,
 * and connect also stores the MTU so that reconnect can reuse it.
 */
package com.dorvafen.ysdk.printer.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.bluetooth.gatt.GattHelper;

/**
 * The printer's BLE side for the firmware update, through GattHelper: looks devices up by
 * address, drops and re-opens their GATT link, and remembers the device it last looked up or
 * connected, which JlOtaManager connects to.
 */
public class GattController {
    private static final GattController instance = new GattController();
    /**
     * These fields are volatile so that a write is seen by readers on other threads, such as
     * JlOtaManager calling getLastDevice.
     */
    private volatile BluetoothDevice lastDevice;
    /**
     * 23 is the default BLE ATT MTU, and it is used until connect supplies another value.
     */
    private volatile int mtu = 23;

    public static GattController getInstance() {
        return instance;
    }

    /**
     * A missing or malformed address gives the device GattHelper is connected to, or null.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or an address that fails checkBluetoothAddress, this falls back to
        // GattHelper's connected device. A null result leaves lastDevice unchanged.
        BluetoothDevice device = adapter != null && BluetoothAdapter.checkBluetoothAddress(address)
                ? adapter.getRemoteDevice(address) : GattHelper.getInstance().getConnectedDevice();
        if (device != null) {
            lastDevice = device;
        }
        return device;
    }

    public void disconnectDevice(BluetoothDevice device) {
        GattHelper.getInstance().disconnect(device);
    }

    public boolean connect(Context context, BluetoothDevice device, int mtu) {
        // The MTU is stored before connecting, so it is kept even if the connect call returns
        // false.
        this.mtu = mtu;
        if (device != null) {
            lastDevice = device;
        }
        return GattHelper.getInstance().connect(context, device, mtu);
    }

    /**
     * Opens the link again with the last MTU asked for; both ways of reconnecting come to this.
     */
    public boolean reconnect(String address, boolean isNewReconnectWay) {
        // The flag is not read, and the address is resolved in the same way as in getRemoteDevice.
        return connect(App.getAppContext(), getRemoteDevice(address), mtu);
    }

    public BluetoothDevice getLastDevice() {
        return lastDevice;
    }
}
