package com.dorvafen.ysdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import com.dorvafen.ysdk.bluetooth.gatt.GattHelper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stands for the Bluetooth printer on the far side of its links, under Robolectric's Bluetooth
 * shadows.
 * <p>
 * SPP: a thread reads the M66 frames the service writes into the shadow RFCOMM socket ("MF", BCD
 * length, reserved, command, sequence, TLVs, 0x02, LRC), keeps each TLV's value by tag (0x0043
 * print rows, 0x0143 compressed rows, 0x0045 density) and answers every frame with its command,
 * its sequence, response code "00" and its first TLV's tag with an empty value.
 * <p>
 * BLE: as the device's GATT connection interceptor it offers the OTA service (write and notify
 * characteristics) and answers each packet of the firmware update with status 0: status requests
 * (state 0 asks, 1 begins an image with the given id, 2 ends it: status 1 when the CRC32 of the
 * bytes received differs from the id) and data (kept in order).
 * <p>
 * attach(device) wires it to the device that the run bonded on the shadow adapter.
 */
public class BtPrinterStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BLOCK_SIZE = 256;

    private final InputStream fromService;
    private final OutputStream toService;
    private final Map<Integer, ByteArrayOutputStream> tlvs = new HashMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final ByteArrayOutputStream otaIn = new ByteArrayOutputStream();
    private final Thread sppThread = new Thread(this::serveSpp, "BtPrinterStandIn");
    private volatile boolean closed;
    private int frames;
    private int updateId;
    private int updateState;

    private BtPrinterStandIn(InputStream fromService, OutputStream toService) {
        this.fromService = fromService;
        this.toService = toService;
    }

    /**
     * Takes the shadow RFCOMM socket (one for all devices under Robolectric), starts answering on
     * it and becomes the device's GATT connection interceptor.
     */
    public static BtPrinterStandIn attach(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        BtPrinterStandIn printer = new BtPrinterStandIn(shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder());
        shadowOf(device).setGattConnectionInterceptor(printer);
        printer.sppThread.setDaemon(true);
        printer.sppThread.start();
        return printer;
    }

    public void close() {
        closed = true;
        sppThread.interrupt();
    }

    /** The values of every TLV with this tag, in the order they came. */
    public synchronized byte[] received(int tag) {
        ByteArrayOutputStream value = tlvs.get(tag);
        return value == null ? new byte[0] : value.toByteArray();
    }

    public synchronized int frames() {
        return frames;
    }

    /** The firmware image taken over BLE. */
    public synchronized byte[] firmware() {
        return image.toByteArray();
    }

    private void serveSpp() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!closed) {
            int n;
            try {
                n = fromService.read(chunk);
            } catch (IOException e) {
                // A pipe reports its writer thread gone until the next write: wait for it.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException stop) {
                    return;
                }
                continue;
            }
            if (n < 0) {
                return;
            }
            pending.write(chunk, 0, n);
            takeFrames(pending, this::answer);
        }
    }

    /** Hands each whole M66 frame ("MF", BCD length, body) in pending to answer and keeps the rest. */
    static void takeFrames(ByteArrayOutputStream pending, java.util.function.Consumer<byte[]> answer) {
        byte[] data = pending.toByteArray();
        int used = 0;
        while (data.length - used >= 6) {
            if (data[used] != 0x4D || data[used + 1] != 0x46) {
                used++;
                continue;
            }
            int total = 6 + bcd(data[used + 2]) * 100 + bcd(data[used + 3]);
            if (data.length - used < total) {
                break;
            }
            answer.accept(Arrays.copyOfRange(data, used, used + total));
            used += total;
        }
        pending.reset();
        pending.write(data, used, data.length - used);
    }

    /** Calls each with the tag and value of every TLV in an M66 frame, from after the sequence byte to the tail. */
    static void eachTlv(byte[] frame, java.util.function.BiConsumer<Integer, byte[]> each) {
        for (int pos = 8; pos + 4 <= frame.length - 2; ) {
            int tag = ((frame[pos] & 0xFF) << 8) | (frame[pos + 1] & 0xFF);
            int len = ((frame[pos + 2] & 0xFF) << 8) | (frame[pos + 3] & 0xFF);
            if (pos + 4 + len > frame.length - 2) {
                return;
            }
            each.accept(tag, Arrays.copyOfRange(frame, pos + 4, pos + 4 + len));
            pos += 4 + len;
        }
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private void answer(byte[] frame) {
        synchronized (this) {
            frames++;
            eachTlv(frame, (tag, value) -> tlvs.computeIfAbsent(tag, t -> new ByteArrayOutputStream())
                    .write(value, 0, value.length));
        }
        // The service reads the reply's first TLV: it gets the request's first tag back, empty.
        byte[] reply = {0x4D, 0x46, 0x00, 0x10, 0x00, frame[5], frame[6], frame[7], 0x30, 0x30,
                frame.length > 11 ? frame[8] : 0, frame.length > 11 ? frame[9] : 0, 0, 0, 0x02, 0};
        for (int i = 2; i < reply.length - 1; i++) {
            reply[reply.length - 1] ^= reply[i];
        }
        try {
            toService.write(reply);
            toService.flush();
        } catch (IOException e) {
            // The service closed its end; nothing to answer to.
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(GattHelper.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(GattHelper.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GattHelper.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new Forwarder(shadowGatt.getGattCallback(), notify));
        shadowGatt.notifyConnection(gatt.getDevice().getAddress());
    }

    /** Hands every GATT event on to the service and answers what it writes. */
    private class Forwarder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Forwarder(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            byte[] reply = takeOtaBytes(characteristic.getValue());
            if (reply != null) {
                notify.setValue(reply);
                app.onCharacteristicChanged(gatt, notify, reply);
            }
        }
    }

    /**
     * Gathers written bytes into packets (flags, opCode, opCodeSn, status, 2-byte length,
     * parameter) and returns the reply to a complete one.
     */
    private synchronized byte[] takeOtaBytes(byte[] value) {
        otaIn.write(value, 0, value.length);
        byte[] data = otaIn.toByteArray();
        if (data.length < 6 || data.length < 6 + (((data[4] & 0xFF) << 8) | (data[5] & 0xFF))) {
            return null;
        }
        int len = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        byte[] param = Arrays.copyOfRange(data, 6, 6 + len);
        otaIn.reset();
        otaIn.write(data, 6 + len, data.length - 6 - len);
        int opCode = data[1] & 0xFF;
        int status = 0;
        byte[] payload = new byte[0];
        if (opCode == 0x03 && param.length >= 5) {
            int id = ByteBuffer.wrap(param, 0, 4).getInt();
            if (param[4] == 1) {
                image.reset();
                updateId = id;
                updateState = 1;
            } else if (param[4] == 2) {
                CRC32 crc = new CRC32();
                crc.update(image.toByteArray());
                status = (int) crc.getValue() == updateId ? 0 : 1;
                updateState = status == 0 ? 2 : 0;
            }
            payload = ByteBuffer.allocate(7).putInt(updateId).put((byte) updateState).putShort((short) BLOCK_SIZE).array();
        } else if (opCode == 0x01 && param.length > 0) {
            image.write(param, 1, param.length - 1);
            payload = new byte[]{param[0]};
        }
        return ByteBuffer.allocate(6 + payload.length).put((byte) 0).put(data[1]).put(data[2]).put((byte) status)
                .putShort((short) payload.length).put(payload).array();
    }
}
