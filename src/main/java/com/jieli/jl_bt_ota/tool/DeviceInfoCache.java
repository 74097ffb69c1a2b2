/*
 * Caches command replies per device, keyed by a string built from the device address, op code and
 * op code sequence number. Stores, lookups and removals all build the key through buildKey. A
 * stored reply is therefore found again only with the same device, op code and sequence number.
 */
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.base.BasePacket;
import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.util.StringFormatter;

import java.util.HashMap;

public final class DeviceInfoCache {
    private final HashMap<String, CommandBase> deviceInfoMap = new HashMap<>();

    public static String buildKey(BluetoothDevice device, int opCode, int opCodeSn) {
        // A null device falls back to one fixed address, so entries for null devices all share the
        // same key space.
        String deviceAddress = (null != device ? device.getAddress() : "00:00:00:00:00:00");
        return formatKey(deviceAddress, opCode, opCodeSn);
    }

    public static String formatKey(String deviceAddress, int opCode, int opCodeSn) {
        // The three parts are joined with hyphens, e.g. address A, op code 3 and sequence 7 give
        // "A-3-7".
        return StringFormatter.format("%s-%s-%s", deviceAddress, opCode, opCodeSn);
    }

    public CommandBase getDeviceInfo(BluetoothDevice device, int opCode, int opCodeSn) {
        String key = buildKey(device, opCode, opCodeSn);
        return deviceInfoMap.get(key);
    }

    // Only commands of type 2 or 3 are cached.
    public void putDeviceInfo(BluetoothDevice device, CommandBase data) {
        // Null data is ignored; a reply whose key already exists replaces the earlier entry.
        if (null == data) return;
        if (data.getType() == 2 || data.getType() == 3) {
            String key = buildKey(device, data.getOpCode(), data.getOpCodeSn());
            deviceInfoMap.put(key, data);
        }
    }

    public void removeDeviceInfo(BluetoothDevice device, int opCode, int opCodeSn) {
        String key = buildKey(device, opCode, opCodeSn);
        deviceInfoMap.remove(key);
    }

    public void removeDeviceInfoByKey(BluetoothDevice device, BasePacket data) {
        if (null == data) return;
        // The key comes from the packet's own op code and sequence number, so this undoes a put of
        // a reply with the same values.
        removeDeviceInfo(device, data.getOpCode(), data.getOpCodeSn());
    }
}
