/*
 * Serves the InnerScanner binder interface as a process-wide singleton. Clients call initScanner
 * with a configuration bundle and then startScan with a timeout and a listener. "scanner_type" in
 * that bundle picks the path: 0 is the remote scanner via the startIScan broadcast, 1 is the
 * camera via MipcaActivityCapture, 2 is the HD decoder via CaptureActivity, and 3 is infrared via
 * the startInfared broadcast. Results come back through deliverResult, either straight from the
 * activities or through ScanResultBroadcastReceiver for the broadcast paths. They reach the
 * listener stored by the latest startScan. setContext must have been called before startScan or
 * stopScan, since both use the context directly.
 */
package com.dorvafen.ysdk.device.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import com.hd.decoder.Decoder_jni;
import com.dorvafen.yapi.device.scanner.InnerScanner;
import com.dorvafen.yapi.device.scanner.OnScannedListener;
import com.dorvafen.yapi.device.scanner.ZebraParam;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.FileUtil;
import com.dorvafen.ysdk.device.pinpad.PinpadKeyStore;
import com.dorvafen.ysdk.hddecoder.CaptureActivity;
import com.dorvafen.ysdk.hddecoder.CaptureConfig;
import scanner.client.ScannerManager;
import scanner.client.broadcast.BroadcastHelper;

public class ScannerServiceImpl extends InnerScanner.Stub {
    private final String tag = ScannerServiceImpl.class.getSimpleName();
    /**
     * Used to send broadcasts and start activities. It is set only through setContext.
     */
    private Context context;
    /**
     * Replaced by each startScan. While it is null, deliverResult drops results.
     */
    private OnScannedListener listener;
    /**
     * Set by MipcaActivityCapture.onCreate and cleared by stopScan.
     */
    public MipcaActivityCapture activity = null;
    private static ScannerServiceImpl instance;
    public Bundle scanConfig = null;
    /**
     * Registered for the remote and infrared paths and unregistered in stopScan.
     */
    ScanResultBroadcastReceiver resultReceiver = new ScanResultBroadcastReceiver();

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ScannerServiceImpl getInstance() {
        if (instance == null) {
            instance = new ScannerServiceImpl();
        }
        return instance;
    }

    /**
     * Returns 0 on success, -1 when no usable license can be produced, or the decoder's own error
     * code.
     */
    private int initDecoder() {
        Log.d(tag, "PackageCodePath: " + App.getAppContext().getPackageCodePath());
        Log.d(tag, "CacheDir: " + App.getAppContext().getCacheDir());
        Log.d(tag, "FilesDir: " + App.getAppContext().getFilesDir());
        Log.d(tag, "PackageResourcePath: " + App.getAppContext().getPackageResourcePath());
        Log.d(tag, "getAbsolutePath: " + context.getFilesDir().getAbsolutePath());
        // The license file sits at the external storage root. It is written from the key store
        // only when it does not already exist.
        final String lic_path = Environment.getExternalStorageDirectory().toString() + "/hdcrt.lic";
        if (!FileUtil.fileExists(lic_path)) {
            byte[] lic = PinpadKeyStore.readKey(0xcc);
            Log.e(tag, "lic: " + (lic == null ? "null" : lic.length + " bytes"));
            // The stored license must be exactly 256 bytes, or setup stops with -1.
            if (lic == null || lic.length != 256) {
                Log.e(tag, "lic is null");
                return -1;
            }
            FileUtil.writeFile(lic_path, lic);
        }
        // The library directories are tried in order, moving on only while the result is negative.
        // For example, -5 from the first and 0 from the second stops there, so the third is never
        // tried.
        int ret = Decoder_jni.getInstance().decoder_iOpen(App.getAppContext(), "/data/data/com.dorvafen.ysdk/lib", lic_path);
        Log.e(tag, "decoder open /data/data/com.dorvafen.ysdk/lib ret: " + ret);
        if (0 > ret) {
            ret = Decoder_jni.getInstance().decoder_iOpen(App.getAppContext(), "/mfisv/lib", lic_path);
            Log.e(tag, "decoder open /mfisv/lib ret: " + ret);
        }
        if (0 > ret) {
            ret = Decoder_jni.getInstance().decoder_iOpen(App.getAppContext(), "/system/lib", lic_path);
            Log.e(tag, "decoder open /system/lib ret: " + ret);
        }
        // A positive result skips the fallbacks, which run only on negative values, and still
        // counts as a failure here.
        if (ret != 0) {
            Log.e(tag, "decoder open failed, ret=" + ret);
            // Codes from -108 to -101 get an extra license hint in the log.
            if (ret >= -108 && ret <= -101)
                Log.e(tag, "maybe you not do activate license");
            return ret;
        }


        // One decoder parameter is set after a successful open. Its return value is not checked.
        Decoder_jni.getInstance().decoder_iSetParameter(0x10001000, 32, 1);
        return ret;
    }

    /**
     * 设置Context
     *
     * @param context Context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /***
     * 设置Activity
     *
     * @param activity MipcaActivityCapture
     */
    public void setActivity(MipcaActivityCapture activity) {
        this.activity = activity;
    }


    /**
     * 传递扫描结果
     *
     * @param code   错误码
     * @param result 扫描结果
     */
    public void deliverResult(int code, byte[] result) {
        // A null result is turned into an empty array, so the listener never receives null. A
        // RemoteException from the listener is only printed.
        Logger.debugLong(tag, "===setScanResult===");
        if (listener == null) {
            return;
        }
        if (result == null) {
            result = new byte[0];
        }
        try {
            listener.onScanResult(code, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置扫描配置
     *
     * @param bundle - 客户端配置
     */
    @Override
    public void initScanner(Bundle bundle) {
        Logger.debugLong(tag, "===initScanner===");
        if (bundle == null) {
            Logger.errorString("bundle", "null");
            return;
        }
        // The stored bundle gets this class loader so that the ZebraParam parcelables under
        // "ZEBRA_PARAM" can be unparcelled when it is read later.
        this.scanConfig = bundle;
        this.scanConfig.setClassLoader(ZebraParam.class.getClassLoader());
    }

    /**
     * 启动扫描
     *
     * @param timeout  扫描超时时间，单位秒
     * @param listener 结果回调
     */
    @Override
    public int startScan(int timeout, OnScannedListener listener) throws RemoteException {
        Logger.debugLong(tag, "===startScan===");
        // Returns -2 without calling the listener when either the listener or the configuration is
        // missing.
        if (listener == null || scanConfig == null) {
            return -2;
        }
        this.listener = listener;
        // When the key is absent, the camera path (1) is used.
        int scannerType = this.scanConfig.getInt("scanner_type", 1);
        Logger.debugLong(tag, "timeout: " + timeout);
        Logger.debugLong(tag, "Scan Type: " + scannerType);
        if (0 == scannerType) {
            // When the remote scanner service is not installed, -2 is both reported to the
            // listener and returned.
            if (!ScannerManager.isServiceInstalled(context)) {
                listener.onScanResult(-2, null);
                return -2;
            }

            // The result receiver is registered before the start broadcast, so an early result
            // broadcast is not missed.
            BroadcastHelper.registerActions(App.getAppContext(), resultReceiver,
                    "com.dorvafen.IScanResult");
            Intent intent = new Intent("com.dorvafen.action.startIScan");
            intent.putExtra("TimeOut", timeout);
            intent.putExtra("ScanConfig", this.scanConfig);
            BroadcastHelper.sendIntent(context, intent);
            // 启动内置摄像头
        } else if (1 == scannerType) {
            Intent intentCamera = new Intent(context, MipcaActivityCapture.class);
            // This flag is required when the context used to start an activity is not itself an
            // Activity.
            intentCamera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentCamera.putExtra("TimeOut", timeout);
            //统一传入bundle
            intentCamera.putExtra("ScanConfig", scanConfig);
            context.startActivity(intentCamera);
            // 启动HD解码器扫码
        } else if (2 == scannerType) {
            int ret = initDecoder();
            if (ret == 0) {
                // CaptureActivity receives its settings through the static CaptureConfig, set
                // before launch, rather than through intent extras.
                CaptureConfig.setTimeout(timeout);
                CaptureConfig.setKeepScan(scanConfig.getBoolean("KEEP_SCAN", false));

                Bundle scanConfig = this.scanConfig;
                if (scanConfig != null) {
                    int type = scanConfig.getInt("camera_type", 2);
                    // "camera_type" 2, the default, maps to camera id 0, and any other value maps
                    // to 1. For example, 1 gives id 1.
                    if (type == 2) {
                        CaptureConfig.setCameraId(0);
                    } else {
                        CaptureConfig.setCameraId(1);
                    }
                }

                Intent intentCamera = new Intent(context, CaptureActivity.class);
                intentCamera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentCamera);
            } else {
                // Any non-zero decoder setup result, including -1 for the license, is reported as
                // -2005.
                listener.onScanResult(-2005, null);
                return -2005;
            }
            // 启动红外扫描
        } else if (3 == scannerType) {
            // The same ordering applies as on the remote path: register first, then send the start
            // broadcast.
            BroadcastHelper.registerActions(App.getAppContext(), resultReceiver,
                    "com.dorvafen.IScanResult");
            Intent intent = new Intent("com.dorvafen.action.startInfared");
            intent.putExtra("TimeOut", timeout);
            intent.putExtra("ScanConfig", this.scanConfig);
            BroadcastHelper.sendIntent(context, intent);
        }
        // Returns 0 after dispatching types 0 to 3, and also for any other scanner_type, which
        // starts nothing.
        return 0;
    }

    /**
     * 停止
     */
    @Override
    public void stopScan() {
        Logger.debugLong(tag, "===stopScan===");
        // Finishes the camera host if one registered, and the scan screen it started. Stop
        // broadcasts go to both receivers, whichever scanner type started.
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        context.sendBroadcast(new Intent("com.scan.cnepay.stop"));
        BroadcastHelper.sendAction(context, "com.dorvafen.action.stopIScan");
        BroadcastHelper.sendAction(context, "com.dorvafen.action.stopInfared");
        // Result broadcasts arriving after this point are no longer forwarded to the listener.
        BroadcastHelper.unregister(App.getAppContext(), resultReceiver);
    }

    /**
     * Bridges result broadcasts from both broadcast paths into deliverResult on the singleton. For
     * example, an infrared timeout arrives as -2006 with an empty payload.
     */
    public class ScanResultBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "retCode" reads as 0, which is the success code.
            int requestCode = intent.getIntExtra("retCode", 0);
            byte[] scanResult = intent.getByteArrayExtra("result");
            Logger.debugLong(tag, "ScanResultBroadcastReceiver-requestCode" + requestCode);
            ScannerServiceImpl.getInstance().deliverResult(requestCode, scanResult);
        }
    }
}
