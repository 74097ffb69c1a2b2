/*
 * Runs a callback on each item of a list, looping over a copy taken at run time so changes to the
 * list during delivery do not disturb the loop.
 */
package com.jieli.jl_bt_ota.tool;

import com.dorvafen.ysdk.bluetooth.gatt.CallbackDispatcher.Invoker;

import java.util.ArrayList;

public class SnapshotDispatchTask<T> implements Runnable {
    private final ArrayList<T> items;
    private final Invoker<T> callback;

    public SnapshotDispatchTask(ArrayList<T> items, Invoker<T> callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A missing list, an empty list or a missing callback makes the run a no-op.
        if (items == null || items.isEmpty() || callback == null) return;
        final ArrayList<T> snapshot = new ArrayList<>(items);
        for (T item : snapshot) {
            callback.accept(item);
        }
    }
}
