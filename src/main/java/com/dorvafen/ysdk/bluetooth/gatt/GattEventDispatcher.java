/*
 * GattEventListener that forwards each GATT and scan event to every listener registered through
 * addListener, always on the main thread. Each override captures its arguments in a
 * ListenerAction. dispatch wraps that action in a DispatchTask, which runs immediately on the main
 * thread or is posted to a main-looper Handler from any other thread. The task copies the listener
 * list when it runs, so adding or removing listeners during delivery only affects later events.
 * Unlike CallbackDispatcher it also relays read, write and service-discovery events, and it
 * supports removal.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GattEventDispatcher extends GattEventListener {
    /**
     * addListener never stores null or duplicates; DispatchTask still skips null entries.
     */
    private final ArrayList<GattEventListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Listener action to be dispatched.
     */
    private static abstract class ListenerAction {
        /**
         * Each event's anonymous subclass binds that event's arguments, so DispatchTask stays
         * independent of the event type.
         */
        public abstract void apply(GattEventListener listener);
    }

    /**
     * A non-static inner class, so run() reads the outer listeners field at execution time rather
     * than at posting time.
     */
    private class DispatchTask implements Runnable {
        private final ListenerAction action;

        public DispatchTask(ListenerAction newAction) {
            action = newAction;
        }

        @Override
        public void run() {
            if (listeners.isEmpty() || action == null) {
                return;
            }
            // The copy lets a listener add or remove listeners from inside its own callback
            // without a ConcurrentModificationException.
            ArrayList<GattEventListener> listenersCopy = new ArrayList<>(listeners);

            for (GattEventListener listener : listenersCopy) {
                if (listener != null) {
                    action.apply(listener);
                }
            }

        }
    }

    private void dispatch(final ListenerAction action) {
        if (action == null) {
            return;
        }

        DispatchTask task = new DispatchTask(action);
            // From a background thread the caller does not wait for delivery. Events posted from
            // one thread reach listeners in the order they were posted.
            if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
             mainHandler.post(task);
            } else {
            task.run();
        }
    }

    @Override
    public void onEnabledChanged(final boolean enabled) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onEnabledChanged(enabled);
            }
        });
    }

    @Override
    public void onConnectionStateChanged(final BluetoothDevice device, final int state) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onConnectionStateChanged(device, state);
            }
        });
    }

    @Override
    public void onBondStateChanged(final BluetoothDevice device, final int bondState, final int previousBondState) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onBondStateChanged(device, bondState, previousBondState);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(final BluetoothDevice device,  final UUID serviceId, final UUID characterId, final byte[] value) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onCharacteristicChanged(device, serviceId, characterId, value);
            }
        });
    }

    @Override
    public void onCharacteristicRead(final BluetoothDevice device,  final UUID serviceId, final UUID characterId, final int status) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onCharacteristicRead(device, serviceId, characterId, status);
            }
        });
    }

    @Override
    public void onServicesDiscovered(final BluetoothDevice device, final int status, final List<BluetoothGattService> services) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onServicesDiscovered(device, status, services);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothDevice device, final UUID serviceId, final UUID characterId, final byte[] value, final int status) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onCharacteristicWrite(device, serviceId, characterId, value, status);
            }
        });
    }

    @Override
    public void onScanResult(final BluetoothDevice device, final BleScanMessage2 msg) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onScanResult(device, msg);
            }
        });
    }

    @Override
    public void onDiscoveryChanged(final boolean discovering) {
        dispatch(new ListenerAction() {
            @Override
            public void apply(GattEventListener listener) {
                listener.onDiscoveryChanged(discovering);
            }
        });
    }

    /**
     * Add event listener.
     *
     * @param listener listener to be added
     */
    public void addListener(GattEventListener listener) {
        // Null listeners and ones already present by equals are ignored, so each listener is
        // notified once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing an unregistered listener does nothing. A task that has already copied the list
     * still delivers its current event to the removed listener.
     */
    public void removeListener(GattEventListener listener) {
        listeners.remove(listener);
    }

}
