/*
 * Keeps one BluetoothGatt and one agreed MTU per device address in concurrent maps that both the
 * public methods and the system's callback thread update. Setup runs as a chain of callbacks, each
 * step started by the one before: connection, service discovery, descriptor write, MTU request,
 * MTU result. writeData and onCharacteristicWrite meet on writeLock, so a sending thread waits for
 * each acknowledgement before the next piece goes out. Incoming notifications are copied before
 * being handed to the dispatcher.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the BLE GATT links to the printer's Bluetooth module. A link counts as connected once the
 * service is found, notifications of NOTIFY_UUID are on and the MTU is agreed; only then do the
 * listeners hear STATE_CONNECTED. Listeners get their events on the main thread through
 * GattEventDispatcher.
 */
public class GattHelper {
    private static final String TAG = "GattHelper";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    // Client Characteristic Configuration descriptor, which switches notifications on
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long WRITE_TIMEOUT_MS = 3000;

    /**
     * volatile so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile GattHelper instance;
    private final GattEventDispatcher dispatcher = new GattEventDispatcher();
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, Integer> mtus = new ConcurrentHashMap<>();
    private final Object writeLock = new Object();
    private volatile BluetoothDevice connectedDevice;
    /**
     * Set by connect and read later in onDescriptorWrite; it is shared by all links rather than
     * kept per device.
     */
    private volatile int requestMtu = 23;
    /**
     * Guarded by writeLock: null means the current piece is still unacknowledged, until
     * onCharacteristicWrite sets it to true or false.
     */
    private Boolean writeResult;

    public static GattHelper getInstance() {
        if (instance == null) {
            synchronized (GattHelper.class) {
                if (instance == null) {
                    instance = new GattHelper();
                }
            }
        }
        return instance;
    }

    public void registerListener(GattEventListener listener) {
        dispatcher.addListener(listener);
    }

    public void unregisterListener(GattEventListener listener) {
        dispatcher.removeListener(listener);
    }

    /**
     * Opens the GATT link; the outcome reaches the listeners as a connection state change.
     */
    public boolean connect(Context context, BluetoothDevice device, int mtu) {
        if (device == null) {
            return false;
        }
        // Stored before connectGatt because the callback chain reads it only after discovery and
        // the descriptor write.
        requestMtu = mtu;
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            return false;
        }
        // putIfAbsent keeps an existing entry for the address; onConnectionStateChange later puts
        // the gatt it reports without that check.
        gatts.putIfAbsent(device.getAddress(), gatt);
        return true;
    }

    public boolean isBonded(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public void disconnect(BluetoothDevice device) {
        // Removing the entry first means a second call for the same device finds nothing and sends
        // no second STATE_DISCONNECTED.
        BluetoothGatt gatt = device == null ? null : gatts.remove(device.getAddress());
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            mtus.remove(device.getAddress());
            if (device.equals(connectedDevice)) {
                connectedDevice = null;
            }
            dispatcher.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Bytes one write can carry: the agreed MTU less the 3-byte ATT header, 20 without a link.
     */
    public int getMtu(BluetoothDevice device) {
        Integer mtu = device == null ? null : mtus.get(device.getAddress());
        // With an agreed MTU of 185, a write carries 182 bytes. A failed negotiation stores 23,
        // which also yields 20.
        return mtu == null ? 20 : mtu - 3;
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    public BluetoothGatt getGatt(BluetoothDevice device) {
        return device == null ? null : gatts.get(device.getAddress());
    }

    /**
     * Writes data in pieces of getMtu bytes, each after the last one is confirmed, then reports
     * the result. Blocks while writing, so it must not run on the main thread.
     */
    public void writeData(BluetoothDevice device, UUID serviceUuid, UUID characterUuid, byte[] data,
                          WriteCallback callback) {
        BluetoothGatt gatt = getGatt(device);
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        BluetoothGattCharacteristic character = service == null ? null : service.getCharacteristic(characterUuid);
        // A missing gatt, service or characteristic, or null data, makes success false so the loop
        // is skipped. Empty data leaves success true and sends no write at all.
        boolean success = character != null && data != null;
        int size = getMtu(device);
        // Example: 50 bytes with size 20 go out as pieces 0-19, 20-39 and 40-49. The first failed
        // piece stops the loop, and the remaining pieces are not sent.
        for (int offset = 0; success && offset < data.length; offset += size) {
            success = writePiece(gatt, character, Arrays.copyOfRange(data, offset, Math.min(data.length, offset + size)));
        }
        if (callback != null) {
            // The callback runs on the writing thread and receives the whole original array, not
            // the last piece.
            callback.onWriteResult(device, serviceUuid, characterUuid, success, data);
        }
    }

    private boolean writePiece(BluetoothGatt gatt, BluetoothGattCharacteristic character, byte[] piece) {
        synchronized (writeLock) {
            // Cleared before writing so a result left from an earlier piece cannot be taken as
            // this one's.
            writeResult = null;
            character.setValue(piece);
            if (!gatt.writeCharacteristic(character)) {
                return false;
            }
            long end = System.currentTimeMillis() + WRITE_TIMEOUT_MS;
            try {
                // wait can return early, so the loop recomputes the time left. It stops only when
                // a result arrives or the 3000 ms are used up; a timeout leaves writeResult null,
                // which counts as failure.
                for (long left = WRITE_TIMEOUT_MS; writeResult == null && left > 0; left = end - System.currentTimeMillis()) {
                    writeLock.wait(left);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the piece then counts as failed unless a result was
                // already set.
                Thread.currentThread().interrupt();
            }
            return Boolean.TRUE.equals(writeResult);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Only the first setup step; listeners hear STATE_CONNECTED later, from
                // onMtuChanged.
                gatts.put(device.getAddress(), gatt);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clears both maps and connectedDevice before closing, so getGatt and getMtu stop
                // seeing the link by the time listeners hear the change.
                gatts.remove(device.getAddress());
                mtus.remove(device.getAddress());
                if (device.equals(connectedDevice)) {
                    connectedDevice = null;
                }
                gatt.close();
                dispatcher.onConnectionStateChanged(device, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattDescriptor ccc = notify == null ? null : notify.getDescriptor(CCC_UUID);
            // A failed discovery, a missing service, characteristic or descriptor, or a refused
            // notification setting ends the link. The resulting disconnect callback then clears
            // the maps.
            if (status != BluetoothGatt.GATT_SUCCESS || ccc == null || !gatt.setCharacteristicNotification(notify, true)) {
                Log.e(TAG, "OTA service not found on " + gatt.getDevice().getAddress());
                gatt.disconnect();
                return;
            }
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(ccc);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Called for the notification descriptor write. If the MTU request cannot be sent,
            // onMtuChanged is called directly with 23 so setup still completes.
            if (!gatt.requestMtu(requestMtu)) {
                onMtuChanged(gatt, 23, BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            BluetoothDevice device = gatt.getDevice();
            mtus.put(device.getAddress(), status == BluetoothGatt.GATT_SUCCESS ? mtu : 23);
            connectedDevice = device;
            dispatcher.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (writeLock) {
                // Wakes the thread waiting in writePiece; any status other than GATT_SUCCESS fails
                // that piece.
                writeResult = status == BluetoothGatt.GATT_SUCCESS;
                writeLock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Listeners get a copy made on this callback thread before the hand-off, so they never
            // share the characteristic's own array; a null value becomes an empty array.
            dispatcher.onCharacteristicChanged(gatt.getDevice(), characteristic.getService().getUuid(),
                    characteristic.getUuid(), value == null ? new byte[0] : value.clone());
        }
    };
}
