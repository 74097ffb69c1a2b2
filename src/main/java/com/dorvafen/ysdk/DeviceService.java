/*
 * Bound service whose binder is the DeviceServiceEngineImpl singleton. Each bind gives the engine
 * this service as its context and reinstalls the crash handler. While the service is alive, the
 * static serviceContext lets the delayed permission check find it. onDestroy clears it, so any
 * check that runs afterwards does nothing.
 */
package com.dorvafen.ysdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.device.PermissionUtil;
import com.dorvafen.ysdk.engine.DeviceServiceEngineImpl;

public class DeviceService extends Service {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Assigned in onCreate and set to null in onDestroy, so null means there is no live instance.
     */
    public static Context serviceContext = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: " + AppUtil.getVersionName(this) + "," + Build.ID);
        DeviceServiceEngineImpl.getInstance().setContext(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        // Two seconds after a bind, MainActivity is opened if the service is still alive and any
        // required permission is missing.
        // NEW_TASK is required when starting an activity from a Service context.
        Handler handler = new Handler();
        // Each bind posts its own check on the looper of the thread that called onBind, which for
        // service callbacks is the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DeviceService.serviceContext != null
                        && !PermissionUtil.hasRequiredPermissions(DeviceService.serviceContext)) {
                    Intent intent = new Intent(DeviceService.serviceContext, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }, 2000);

        // Every client receives the same engine object, so any state it keeps is shared across
        // bindings.
        return DeviceServiceEngineImpl.getInstance();
    }

    @Override
    public void onCreate() {
        serviceContext = this;
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind: " + AppUtil.getVersionName(this));
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "-----onDestroy------");
        serviceContext = null;
        super.onDestroy();
    }
}
