/*
 * Keeps a list of listeners and runs a given action against each of them on the Android main
 * thread.
 */
package com.jieli.jl_bt_ota.tool;

import android.os.Handler;
import android.os.Looper;

import com.dorvafen.ysdk.bluetooth.gatt.CallbackDispatcher.Invoker;

import java.util.ArrayList;

public abstract class MainThreadCallbackList<T> {

    protected final ArrayList<T> items = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean addUnique(T item) {
        if (item == null) return false;
        boolean contains = items.contains(item);
        // Returns false only for null; it returns true both when the item is added and when it was
        // already present, so a duplicate is not added twice.
        return (!contains ? items.add(item) : contains);
    }

    // Runs directly when already on the main thread, otherwise posts to it.
    protected void dispatch(Invoker<T> consumer) {
        if (consumer == null) return;
        // The task reads the list when it runs rather than now, so a posted task also reaches
        // listeners added after this call.
        Runnable runnable = new SnapshotDispatchTask<>(items, consumer);
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
