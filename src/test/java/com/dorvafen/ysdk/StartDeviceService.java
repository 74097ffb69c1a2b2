/*
 * Runs the program's start path once: Robolectric creates the application, DeviceService is
 * created and its onBind binder wrapped as a client would, and the engine's device info is
 * printed. The test asserts nothing; it passes as long as no step throws.
 */
package com.dorvafen.ysdk;

import android.content.Intent;
import android.os.IBinder;

import com.dorvafen.yapi.engine.DeviceServiceEngine;
import com.dorvafen.ysdk.host.HostApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on its host: Robolectric creates App (the host application boots the MFFramework
 * stand-in first), then this binds DeviceService as Android would and prints the device info.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDeviceService {

    @After
    public void restoreHandler() {
        // Puts back the default uncaught exception handler saved in HostApp, the same reset
        // EngineTestBase does, because this class does not extend it.
        Thread.setDefaultUncaughtExceptionHandler(HostApp.previousHandler);
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        IBinder binder = Robolectric.buildService(DeviceService.class, intent).create().get().onBind(intent);
        DeviceServiceEngine engine = DeviceServiceEngine.Stub.asInterface(binder);
        System.out.println("devInfo: " + engine.getDevInfo());
    }
}
