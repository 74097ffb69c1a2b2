/*
 * All state is guarded by this object's monitor, and deliver hands a code over only when the
 * scanner is open, a listener is set and a code is waiting, so scan and setDecodeListener may come
 * in either order. Delivering cancels the pending timeout but keeps the listener, so isBusy stays
 * true until close or a new listener.
 */
package com.dorvafen.ysdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

import scanner.ipc.DecodeListener;
import scanner.ipc.Scanner;

/**
 * Stands for the external scanner service (package and action "com.dorvafen.scanner", binder
 * scanner.ipc.Scanner) under Robolectric. It keeps what it is given (open type, parameters,
 * listener, timeout) and reads a code only when a run puts one in with scan(); the code then goes
 * to the decode listener. With no code before the listener's timeout it reports "timeout" through
 * onMessage.
 */
public class ScannerServiceStandIn extends Scanner.Stub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.dorvafen.scanner", "com.dorvafen.scanner.ScannerService");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> parameters = new HashMap<>();
    private boolean opened;
    private int openType = -1;
    private DecodeListener listener;
    private byte[] pendingCode;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (ScannerServiceStandIn.this) {
                if (listener != null) {
                    listener.onMessage("timeout");
                    listener = null;
                }
            }
        }
    };

    public ScannerServiceStandIn() {
        attachInterface(this, "com.dorvafen.scanner.IScanner");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Makes the service installed and bindable for app, as ScannerManager looks for it. Call it
     * before App.onCreate, which binds the service only when it is installed at start.
     */
    public static ScannerServiceStandIn install(Application app) {
        ScannerServiceStandIn service = new ScannerServiceStandIn();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(COMPONENT);
        packageManager.addIntentFilterForService(COMPONENT, new IntentFilter("com.dorvafen.scanner"));
        Intent intent = new Intent().setAction("com.dorvafen.scanner").setPackage("com.dorvafen.scanner");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, service);
        return service;
    }

    /**
     * The run puts a code in: it goes to the listener at once if a scan is open, else to the next.
     */
    public synchronized void scan(byte[] code) {
        pendingCode = code.clone();
        deliver();
    }

    private synchronized void deliver() {
        if (!opened || listener == null || pendingCode == null) {
            return;
        }
        byte[] code = pendingCode;
        pendingCode = null;
        handler.removeCallbacks(timeoutTask);
        listener.onFrame(0, code.length, code);
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    public synchronized int getOpenType() {
        return openType;
    }

    public synchronized Integer getParameterValue(int param) {
        return parameters.get(param);
    }

    @Override
    public synchronized boolean open(int type) {
        opened = true;
        openType = type;
        return true;
    }

    @Override
    public synchronized boolean close() {
        opened = false;
        listener = null;
        handler.removeCallbacks(timeoutTask);
        return true;
    }

    @Override
    public synchronized boolean isReady() {
        return opened;
    }

    @Override
    public synchronized boolean isBusy() {
        return listener != null;
    }

    /**
     * The client sets a parameter through this call: the value is kept and 0 (success) returned.
     */
    @Override
    public synchronized int getParameter(int param, int value) {
        parameters.put(param, value);
        return 0;
    }

    /**
     * @param timeout seconds
     */
    @Override
    public synchronized void setDecodeListener(int timeout, DecodeListener decodeListener) {
        listener = decodeListener;
        handler.removeCallbacks(timeoutTask);
        if (decodeListener != null) {
            handler.postDelayed(timeoutTask, timeout * 1000L);
        }
        deliver();
    }
}
