package com.dorvafen.ysdk.host;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvafen.ysdk.App;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import dorvafen.hardware.IMFService;

/**
 * The host's Application under Robolectric: like the terminal, it has the firmware service
 * "MFFramework" (the device stand-in) up before App starts. The one device of the run is kept
 * here, so runs put cards, swipes and scans into it and read its state.
 */
public class HostApp extends App {
    public static final MFFrameworkStandIn device = new MFFrameworkStandIn();
    /** The JVM's handler before App's CrashHandler replaces it: a run puts it back when it ends. */
    public static Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void onCreate() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Each run is a new process on the terminal: its in-process broadcast manager starts empty.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowServiceManager.addBinderService("MFFramework", IMFService.class, device);
        ScannerServiceStandIn.install(this);
        LogBufferStandIn.install();
        super.onCreate();
    }
}
