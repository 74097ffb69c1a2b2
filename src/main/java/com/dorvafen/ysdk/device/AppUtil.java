/*
 * Queries the package manager about this app or a named package (installed, version, debuggable,
 * system flags), broadcasts this app's uid and package name to one target package, and writes one
 * system setting. Every method is static and stands alone. The ones taking a Context use it to
 * reach the package manager, while isDebuggable uses App.getAppContext() instead.
 */
package com.dorvafen.ysdk.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;

public class AppUtil {


    /**
     * 是否安装包名
     * @param packageName 要判断应用的包名
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null or empty names are answered false without querying the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Flags 0 asks for no extra data because the lookup only has to succeed. A
            // NameNotFoundException means the package is not installed and falls through to false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;

    }
    public static void notifyAppOpsUpdate(Context context) {
        Logger.debugLong("AppUtil","canDrawOverlays checkResult start: "+(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N));
        // 以广播通知框架更新本应用(uid与包名)的AppOps状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // If this app's own info can't be read, applicationInfo stays null and the
                // broadcast is skipped.
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                Intent intent = new Intent("com.dorvafen.updateAppOps");
                // setPackage limits delivery to receivers in that single package.
                intent.setPackage("com.dorvafen.MFFramework");
                intent.putExtra("uid", applicationInfo.uid);
                intent.putExtra("packageName", context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo applicationInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns the literal "unknown" rather than null when the lookup fails.
            return "unknown";
        }
    }

    /**
     * 获取应用版本号
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The int versionCode is turned into its decimal string, e.g. 12 becomes "12".
        return String.valueOf(info.versionCode);
    }

    /**
     * 该应用是否可调试
     */
    public static boolean isDebuggable(){
        try {
            ApplicationInfo info= App.getAppContext().getPackageManager().getApplicationInfo(App.getAppContext().getPackageName(),0);
            // Debuggable means the FLAG_DEBUGGABLE bit is set in the application's flags.
            return info!=null && (info.flags& ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 该应用是否为系统应用或更新的系统应用
     * @param packageName 指定应用包名
     */
    public static boolean isSystemApp(Context context, String packageName) {

        PackageInfo pi = null;
        try {
            pi = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            Log.w("AppUtil", e.getMessage(), e);
        }

        // True when the app is part of the system image (FLAG_SYSTEM, whose bit value is 1) or is
        // an update installed over one (FLAG_UPDATED_SYSTEM_APP).
        boolean isSystem = pi != null && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1
                || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);

        Logger.debugLong("AppUtil", "isSystemApp:" + isSystem);

        return isSystem;
    }

    /**
     * 隐藏或显示顶部行内框标题栏
     */
    public static boolean setHiddenTitle(Context context, int value){
        Log.d("", "value = "+value);
        // Writes value under the system key hidden_title_key; the result is putInt's report of
        // whether it was stored.
        return Settings.System.putInt(context.getContentResolver(), "hidden_title_key", value);
    }
}
