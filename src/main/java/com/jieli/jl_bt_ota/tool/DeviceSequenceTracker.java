/*
 * Hands out per-device sequence numbers that wrap from 255 to 0, keyed by Bluetooth address. A
 * null device uses one shared counter, which also seeds any address not yet seen. Each advance
 * returns the current value and stores its successor.
 */
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.sequence.SequenceNumberGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DeviceSequenceTracker implements SequenceNumberGenerator {

    private final Map<String, Integer> sequenceByAddress = new HashMap<>();
    private int defaultSequence;

    public DeviceSequenceTracker() {
        // nextInt(255) yields 0 to 254, so the start is 1 to 255 and the modulo leaves it
        // unchanged.
        defaultSequence = (new Random().nextInt(255) + 1) % 256;
    }

    @Override
    public int nextSequence(BluetoothDevice device) {
        return advanceSequence(device);
    }

    public synchronized int advanceSequence(BluetoothDevice device) {
        int current = currentSequence(device);
        int next = (current + 1) < 256 ? (current + 1) : 0;
        if (device != null) {
            sequenceByAddress.put(device.getAddress(), next);
        } else {
            defaultSequence = next;
        }
        return current;
    }

    public int currentSequence(BluetoothDevice device) {
        if (device != null) {
            Integer sequence = sequenceByAddress.get(device.getAddress());
            return sequence != null ? sequence : defaultSequence;
        }
        return defaultSequence;
    }
}
