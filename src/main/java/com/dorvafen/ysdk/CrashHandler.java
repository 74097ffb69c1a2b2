/*
 * Process-wide handler for uncaught exceptions that, once installed through init, writes a crash
 * report and then terminates the process. On a crash it gathers the app version and each readable
 * android.os.Build field into deviceInfo. It appends the stack trace of the throwable and of every
 * cause in its chain, then overwrites a single text file at the external storage root. App and
 * DeviceService share INSTANCE, so the context and the saved previous handler reflect the latest
 * init call.
 */
package com.dorvafen.ysdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dorvafen.ysdk.device.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static CrashHandler INSTANCE = new CrashHandler();

    public Thread.UncaughtExceptionHandler defaultHandler;

    public Context context;

    /**
     * Reused across crashes; later collections overwrite existing keys rather than clearing the
     * map.
     */
    public HashMap<String, String> deviceInfo = new HashMap<String, String>();

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 收集设备信息
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("ApplicationCrash", "an error happened when collect package info: " + e.toString());
        }

        // Reads each declared field of Build through reflection with a null receiver, which works
        // for static fields. A field whose value is null throws on toString, so it is only logged
        // and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                LogUtil.logError("ApplicationCrash", "an error happened when collect crash info: " + e.toString());
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean handle = false;
        // A non-null throwable always produces a report and ends in the kill branch below. Only a
        // null one is passed to the saved default handler.
        if (e != null) {
            handle = true;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // 收集设备参数信息
            collectDeviceInfo(context);
            StringBuffer sb = new StringBuffer();
            // HashMap iteration order is unspecified, so the key=value lines come out in no fixed
            // order.
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }

            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            // Each cause is printed separately after the top-level trace, following getCause until
            // it returns null.
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = writer.toString();
            sb.append(result);
            try {
                dateFormat.format(new Date());
                String path = Environment.getExternalStorageDirectory() + "/";
                String fileName = "ysdk_crash" + ".txt";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The stream is opened without append mode, so the file is truncated and each
                // crash replaces the previous report at the same path.
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
                LogUtil.logError("ApplicationCrash", "an error happened while writing file: " + sb.toString());
            } catch (Exception exception) {
                LogUtil.logError("ApplicationCrash", "an error happened while writing file: " + exception.toString());
            }
        }
        if(!handle && defaultHandler != null){
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(t, e);
        }else{
            // Waits another 2000 ms, then kills this process by its own pid. The exit call runs
            // only if the kill has not already ended the process.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            System.gc();
        }

    }
}
