/*
 * Fans out each event it overrides to every listener in its list, delivering them on the main
 * thread. Each public callback wraps its arguments in a lambda and hands it to dispatch, which
 * runs at once on the main thread or posts otherwise. A private static helper then makes the
 * single listener call. Because the dispatcher itself implements OtaListener, it can be passed
 * wherever one listener is expected.
 */
package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.OtaListener;
import com.dorvafen.ysdk.bluetooth.gatt.BleScanMessage2;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.CommandBase;

public class OtaCallbackDispatcher extends MainThreadCallbackList<OtaListener> implements OtaListener {

    @Override
    public void onError(BaseError error) {
        // The same error object reaches every listener; it is captured by reference, not copied.
        dispatch(otaListener -> notifyError(error, otaListener));
    }

    private static void notifyError(BaseError error, OtaListener otaListener) {
        otaListener.onError(error);
    }

    @Override
    public void onDeviceStateChanged(BluetoothDevice device, int status) {
        // The lambda captures the arguments when the event is raised, while the set of listeners
        // is read only when the task runs.
        dispatch(otaListener -> notifyDeviceStateChanged(device, status, otaListener));
    }

    private static void notifyDeviceStateChanged(BluetoothDevice device, int status, OtaListener otaListener) {
        otaListener.onDeviceStateChanged(device, status);
    }

    @Override
    public void onScanResult(BluetoothDevice device, BleScanMessage2 bleScanMessage) {
        dispatch(otaListener -> notifyScanResult(device, bleScanMessage, otaListener));
    }

    private static void notifyScanResult(BluetoothDevice device, BleScanMessage2 bleScanMessage, OtaListener otaListener) {
        otaListener.onScanResult(device, bleScanMessage);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int status) {
        dispatch(otaListener -> notifyDeviceDisconnected(device, status, otaListener));
    }

    private static void notifyDeviceDisconnected(BluetoothDevice device, int status, OtaListener otaListener) {
        otaListener.onDeviceDisconnected(device, status);
    }

    @Override
    public void onProgress(BluetoothDevice device, int opCode, int progress) {
        // Progress events raised from one background thread go through the same Handler and so
        // reach listeners in order; one raised on the main thread runs at once and may overtake
        // ones still queued.
        dispatch(otaListener -> notifyProgress(device, opCode, progress, otaListener));
    }

    private static void notifyProgress(BluetoothDevice device, int opCode, int progress, OtaListener otaListener) {
        otaListener.onProgress(device, opCode, progress);
    }

    @Override
    public void onDeviceReady(BluetoothDevice device, int status) {
        dispatch(otaListener -> notifyDeviceReady(device, status, otaListener));
    }

    private static void notifyDeviceReady(BluetoothDevice device, int status, OtaListener otaListener) {
        otaListener.onDeviceReady(device, status);
    }

    @Override
    public void onDeviceInfo(BluetoothDevice device, CommandBase deviceInfo) {
        // Listeners all receive the same reply object as passed in.
        dispatch(otaListener -> notifyDeviceInfo(device, deviceInfo, otaListener));
    }

    private static void notifyDeviceInfo(BluetoothDevice device, CommandBase deviceInfo, OtaListener otaListener) {
        otaListener.onDeviceInfo(device, deviceInfo);
    }

    @Override
    public void onBluetoothState(boolean isOpen, boolean isConnected) {
        dispatch(otaListener -> notifyBluetoothState(isOpen, isConnected, otaListener));
    }

    private static void notifyBluetoothState(boolean isOpen, boolean isConnected, OtaListener otaListener) {
        otaListener.onBluetoothState(isOpen, isConnected);
    }

    @Override
    public void onDeviceRssi(BluetoothDevice device, int rssi) {
        // As with the other events, a listener that throws stops delivery to the listeners after
        // it in the snapshot.
        dispatch(otaListener -> notifyDeviceRssi(device,rssi,otaListener));
    }

    private static void notifyDeviceRssi(BluetoothDevice device, int rssi, OtaListener otaListener) {
        otaListener.onDeviceRssi(device, rssi);
    }

    @Override
    public void onScanState(boolean rcspInited, boolean scanning) {
        dispatch(otaListener -> notifyScanState(rcspInited, scanning, otaListener));
    }

    private static void notifyScanState(boolean rcspInited, boolean scanning, OtaListener otaListener) {
        otaListener.onScanState(rcspInited, scanning);
    }

    @Override
    public void onDeviceChanged(BluetoothDevice device) {
        // No listener is called when the list is empty at the time the task runs.
        dispatch(otaListener -> notifyDeviceChanged(device, otaListener));
    }

    private static void notifyDeviceChanged(BluetoothDevice device, OtaListener otaListener) {
        otaListener.onDeviceChanged(device);
    }
}
