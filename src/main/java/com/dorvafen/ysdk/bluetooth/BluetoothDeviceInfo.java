/*
 * Copies a BluetoothDevice's name, address and bond state once, at construction; a null name
 * becomes "Unknown Device", and toString puts the name and address on two lines with a bonded
 * marker.
 */
package com.dorvafen.ysdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备信息类
 */
public class BluetoothDeviceInfo {
    private BluetoothDevice device;
    private String name;
    private String address;
    private boolean bonded;

    public BluetoothDeviceInfo(BluetoothDevice device) {
        this.device = device;
        this.name = device.getName() != null ? device.getName() : "Unknown Device";
        this.address = device.getAddress();
        // Bond state is read only here, so isBonded keeps this value even if pairing changes
        // later.
        this.bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public boolean isBonded() {
        return bonded;
    }

    @Override
    public String toString() {
        return name + "\n" + address + (bonded ? " (已配对)" : "");
    }
}
