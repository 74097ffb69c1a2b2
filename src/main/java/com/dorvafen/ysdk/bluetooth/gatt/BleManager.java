/*
 * Lazily created singleton front end over GattHelper. At construction it registers one
 * GattEventListener with GattHelper, and that listener forwards each event into a
 * CallbackDispatcher, which passes it on to every BleCallback added through addCallback. Queries
 * for the connected device, MTU and GATT handle are delegated to GattHelper. When BleConfig
 * reports Bluetooth disabled, getMtu returns 20 and getGatt returns null instead. Writes always
 * target GattHelper's fixed SERVICE_UUID and WRITE_UUID characteristic.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**
 * 蓝牙服务
 */

public class BleManager{

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static BleManager instance;
    private BleConfig config = BleConfig.getInstance();
    private GattHelper gattHelper = GattHelper.getInstance();
    private CallbackDispatcher dispatcher = new CallbackDispatcher();
    /**
     * Adapts GattHelper's listener signatures to CallbackDispatcher's BleCallback signatures.
     * Arguments with no counterpart are passed as 0, and the service UUID is dropped.
     */
    private GattEventListener gattCallback = new GattEventListener() {

        @Override
        public void onEnabledChanged(boolean enabled) {
            dispatcher.onEnabledChanged(enabled);
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int newStatus) {
            dispatcher.onConnectionStateChanged(device, 0, newStatus);
        }

        @Override
        public void onBondStateChanged(BluetoothDevice device, int newBondState, int oldBondState) {
            dispatcher.onBondStateChanged(device, newBondState, oldBondState);
        }

        @Override
        public void onCharacteristicChanged(BluetoothDevice device, UUID serviceUuid, UUID characterUuid, byte[] value) {
            dispatcher.onCharacteristicChanged(device, 0, characterUuid, value);
        }

        @Override
        public void onScanResult(BluetoothDevice device, BleScanMessage2 msg) {
            dispatcher.onScanResult(device, msg);
        }

        @Override
        public void onDiscoveryChanged(boolean discovering) {
            dispatcher.onDiscoveryChanged(discovering, 0);
        }


    };

    private BleManager() {
        // Runs once, because the constructor is only reached inside getInstance's locked null
        // check. Callbacks added later still get events, since the dispatcher reads its list when
        // it dispatches.
        gattHelper.registerListener(gattCallback);
    }

    public static BleManager getInstance() {
        if (instance ==null) {
            synchronized (BleManager.class) {
                if(instance==null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    public boolean isBonded(BluetoothDevice device) {
        return gattHelper.isBonded(device);
    }

    public void disconnect(BluetoothDevice currentDevice) {
        gattHelper.disconnect(currentDevice);
    }

    public int getMtu() {
        if(config.isEnabled()) {
            return gattHelper.getMtu(getConnectedDevice());
        } else {
            return 20;
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return gattHelper.getConnectedDevice();
    }

    public BluetoothGatt getGatt() {
        if(config.isEnabled()) {
            return gattHelper.getGatt(getConnectedDevice());
        } else {
            return null;
        }
    }
    public boolean hasConnectedDevice() {
        BluetoothDevice device = getConnectedDevice();
        return (device != null);
    }

    public void addCallback(BleCallback callback) {
        dispatcher.addCallback(callback);
    }

    /**
     * Returns false for a null device, null or empty data, or when no device is connected. True
     * only means the request was handed to GattHelper, not that the write completed.
     */
    public boolean writeData(BluetoothDevice device,byte[] data) {
        if (device == null || data == null || data.length == 0 ) {
            return false;
        }
        BluetoothDevice connectedDevice = gattHelper.getConnectedDevice();
        if (connectedDevice != null) {
            gattHelper.writeData(device, GattHelper.SERVICE_UUID, GattHelper.WRITE_UUID, data, new WriteCallback() {
                @Override
                public void onWriteResult(BluetoothDevice ad,UUID service, UUID character, boolean success, byte[] values) {

                }
            });
            return true;
        }
        return false;
    }

}
