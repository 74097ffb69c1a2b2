/*
 * BleCallback that relays every event it receives to all registered BleCallbacks on the main
 * thread. Each override captures its arguments in an Invoker. dispatchToCallbacks wraps that
 * Invoker in a ListNotifier, which runs at once when the caller is already on the main thread and
 * is otherwise posted to a main-looper Handler. Listeners therefore always see events on the main
 * thread, in the order they were dispatched.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙Gatt回调（自定义）
 */

public class CallbackDispatcher extends BleCallback {


    /**
     * Holds a reference to the live list rather than a copy, and snapshots it only in run(). A
     * callback added between posting and running still receives the event, and callbacks that add
     * others during delivery do not break the iteration.
     */
    public static class ListNotifier<T> implements Runnable {
        private List<T> items;
        private Invoker<T> consumer;

        public ListNotifier(List<T> list, Invoker<T> consumer) {
            this.items = list;
            this.consumer = consumer;
        }

        @Override
        public void run() {
            if (items.isEmpty() || consumer == null) {
                return;
            }
            List<T> dhHelperCallbacks = new ArrayList<>();
            dhHelperCallbacks.addAll(items);
            Iterator<T> it = dhHelperCallbacks.iterator();
            while (it.hasNext()) {
                consumer.accept(it.next());
            }
        }
    }

    public interface Invoker<T> {
        void accept(T t);
    }

    /**
     * Only ever grows, and addCallback keeps it free of duplicates by equals, so each callback is
     * called at most once per event.
     */
    private List<BleCallback> callbacks = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void dispatchToCallbacks(Invoker<BleCallback> invoker) {
        if (invoker == null) {
            return;
        }
        ListNotifier<BleCallback> notifier = new ListNotifier<>(callbacks,invoker);
        // Compares thread ids with the main looper's thread. From a background thread the notifier
        // is queued, so the caller returns before any callback runs.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            mainHandler.post(notifier);
        } else {
            notifier.run();
        }
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        dispatchToCallbacks(new Invoker<BleCallback>(){
            @Override
            public void accept(BleCallback cb) {
                cb.onEnabledChanged(enabled);
            }
        });
    }


    @Override
    public void onConnectionStateChanged(final BluetoothDevice device, final int oldState, final int newState) {
        dispatchToCallbacks(new Invoker<BleCallback>(){
            @Override
            public void accept(BleCallback cb) {
                cb.onConnectionStateChanged(device,oldState,newState);
            }
        });
    }
    @Override
    public void onBondStateChanged(final BluetoothDevice device, final int oldBondState, final int newBondState) {
        dispatchToCallbacks(new Invoker<BleCallback>(){
            @Override
            public void accept(BleCallback cb) {
                cb.onBondStateChanged(device,oldBondState, newBondState);
            }
        });
    }

    @Override
    public void onScanResult(final BluetoothDevice device, final BleScanMessage2 msg) {
        dispatchToCallbacks(new Invoker<BleCallback>(){
            @Override
            public void accept(BleCallback cb) {
                cb.onScanResult(device,msg);
            }
        });
    }

    @Override
    public void onDiscoveryChanged(final boolean discovering, final int discoveryStatus) {
        dispatchToCallbacks(new Invoker<BleCallback>(){
            @Override
            public void accept(BleCallback cb) {
                cb.onDiscoveryChanged(discovering,discoveryStatus);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothDevice device, final int status, final UUID uuid, final byte[] value) {
        dispatchToCallbacks(new Invoker<BleCallback>(){
            @Override
            public void accept(BleCallback cb) {
                cb.onCharacteristicChanged(device, status,uuid,value);
            }
        });
    }

    /**
     * The duplicate check uses equals through List.contains, so adding the same callback again has
     * no effect.
     */
    public void addCallback(BleCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

}
