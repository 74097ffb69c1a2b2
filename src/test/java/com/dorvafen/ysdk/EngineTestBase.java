/*
 * Gives each test a fresh DeviceServiceEngine proxy: DeviceService is created under Robolectric
 * and the binder from its onBind is wrapped through the AIDL stub. Subclasses use this proxy
 * together with HostApp.device, which records what the engine sends to the hardware. After each
 * test, restoreHandler puts back the default uncaught exception handler saved in
 * HostApp.previousHandler.
 */
package com.dorvafen.ysdk;

import android.content.Intent;

import com.dorvafen.yapi.engine.DeviceServiceEngine;
import com.dorvafen.ysdk.host.HostApp;
import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binds DeviceService as a client app would and takes the engine through its AIDL interface. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected DeviceServiceEngine engine;
    /**
     * The same HostApp.device object serves every test, so state a test leaves in it carries over
     * to later tests unless that test restores it.
     */
    protected final MFFrameworkStandIn device = HostApp.device;

    @Before
    public void bindEngine() {
        Intent intent = new Intent();
        engine = DeviceServiceEngine.Stub.asInterface(
                Robolectric.buildService(DeviceService.class, intent).create().get().onBind(intent));
    }

    @After
    public void restoreHandler() {
        // Reinstates the handler saved in HostApp.previousHandler, so a default handler installed
        // during one test does not stay in place for the next.
        Thread.setDefaultUncaughtExceptionHandler(HostApp.previousHandler);
    }
}
