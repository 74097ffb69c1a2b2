/*
 * Application class that runs the startup sequence for the process. It publishes static handles to
 * itself and its context, applies the default locale to the resource configuration, enables crash
 * reporting when the feature flag allows it, and loads the native EMV library. It then binds the
 * scanner service when it is installed, registers the scanner broadcast receivers, initializes the
 * auxiliary display and installs the crash handler. getAppContext and getInstance return null
 * until onCreate has run.
 */
package com.dorvafen.ysdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import app.codec.HardwareCommands;
import app.track.tlv.TrackFeatureFlag;
import scanner.client.ScannerManager;
import scanner.client.broadcast.BroadcastHelper;

import com.dorvafen.emv.NativeClassPub;
import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.device.AuxLcdTool;
import com.dorvafen.ysdk.device.scanner.IScannerBroadcastReceiver;
import com.dorvafen.ysdk.device.scanner.InfaredScannerBroadcastReceiver;
import com.dorvafen.ysdk.emv.config.TerminalParamInit;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

public class App extends Application {
    /**
     * Set in onCreate. Logger reads it while loading its log level, so it must be assigned before
     * any Logger call.
     */
    private static Context appContext;
    private static App instance;

    private ScannerManager scanner;

    public static Context getAppContext() {
        return appContext;
    }

    public static App getInstance() {
        return instance;
    }

    private void initEmv(Context context) {
        Logger.debugLong("App", "EMV so Load begin");
        int ret = NativeClassPub.load_dll(context);
        Logger.debugLong("App", "EMV so Load ret = " + ret);

        // A nonzero load result skips both parameter setups and leaves the EMV configuration
        // uninitialized.
        if (ret == 0) {
            TerminalParamInit.initTerminalParam();
            TerminalParamInit.initRfTerminalConfig();
        }
    }

    public void applyLocale(Configuration configuration, Locale locale) {
        // Uses setLocale on API 17 and later and assigns the public locale field on older
        // releases; either way the configuration is changed in place.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        applyLocale(configuration, Locale.getDefault());

        if (new TrackFeatureFlag().isEnabled()) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            CrashReport.setUserId(HardwareCommands.INSTANCE.getDeviceId());
        }
        Log.d("App", "version = " + AppUtil.getVersionName(this));
        Logger.debugLong("App", "version = " + AppUtil.getVersionName(this));

        AppUtil.notifyAppOpsUpdate(this);
        initEmv(this);

        // This scanner is bound and gets its start/stop receiver only when its service is present,
        // while the infrared receiver below is registered in every case.
        if (ScannerManager.isServiceInstalled(this)) {
            scanner = new ScannerManager(this);
            // 绑定
            scanner.bindScanner();
            // 注册
            BroadcastHelper.registerActions(this, new IScannerBroadcastReceiver(), "com.dorvafen.action.startIScan", "com.dorvafen.action.stopIScan");
        }
        BroadcastHelper.registerActions(this, new InfaredScannerBroadcastReceiver(), "com.dorvafen.action.startInfared", "com.dorvafen.action.stopInfared");
        Log.d("App", "isConnected = " + ScannerManager.isServiceInstalled(this));

        AuxLcdTool.initDisplay();

        // Installed last, so the handler it saves as its fallback is whatever default was in place
        // at this point.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }
}
