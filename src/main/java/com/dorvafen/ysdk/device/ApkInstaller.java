/*
 * Installs an APK by one of several routes: a standard view intent, a custom hidden-install intent
 * that falls back to the view intent, or a broadcast that carries either the file path or a
 * ready-made package-manager shell command for another component to run. On API 24 and later the
 * file is handed out as a FileProvider content URI, with read and write grants. Below API 24 it is
 * handed out as a plain file URI. The path-based routes first relax permissions on the file and
 * its three parent directories, then pause 500 ms, then broadcast.
 */
package com.dorvafen.ysdk.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dorvafen.ysdk.util.PropertyUtil;

import java.io.File;
import java.util.List;

/**
 * Apk 工具类
 *
 */

public class ApkInstaller {
    /**
     * Sets 755 on each of the three directories above the APK and 644 on the file itself, so
     * another process can traverse to the file and read it. Any exception is printed and
     * swallowed, and that includes a null from getParentFile when the path has fewer than three
     * ancestors.
     */
    private static void chmodParents(final String apkPath) {
        try {
            File apkFile = new File(apkPath);
            FileUtil.chmodFile(apkFile.getParentFile().getParentFile().getParentFile().getPath(), "755");
            FileUtil.chmodFile(apkFile.getParentFile().getParentFile().getPath(), "755");
            FileUtil.chmodFile(apkFile.getParentFile().getPath(), "755");
            FileUtil.chmodFile(apkFile.getPath(), "644");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void grantInstallerPermission(Context context, Intent intent, Uri uri) {
        try {
            // Grants read and write on the URI directly to the platform package installer package,
            // on top of the grant flags set on the intent. A failure only prints a stack trace.
            context.grantUriPermission("com.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Uri
     * @param context 上下文
     * @param apkFile Apk 文件
     * @return
     */
    public static Uri getApkUri(Context context ,File apkFile){
        Log.d("ApkUtils","apkFile = "+(apkFile == null ? "null " : apkFile.getAbsolutePath()));

        try {
            // The authority must match a provider declared in the manifest. A file outside the
            // provider's configured paths makes getUriForFile throw, and that comes back here as
            // null.
            Uri apkUri = FileProvider.getUriForFile(context, "com.dorvafen.nxtsdk.fileProvider", apkFile);
            return apkUri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 安装 apk
     * @param context 上下文
     * @param apkFile apk文件
     */
    public static void installApk(Context context,File apkFile){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri = null;
        if(Build.VERSION.SDK_INT >= 24) {
            apkUri = getApkUri(context, apkFile);
            Log.d("ApkUtils","apkUri = "+apkUri);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantInstallerPermission(context, intent, apkUri);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(apkUri,"application/vnd.android.package-archive");

        // Starting an intent that no activity handles would throw ActivityNotFoundException, so
        // that case is only logged.
        if(isIntentResolvable(context, intent)) {
            context.startActivity(intent);
        } else {
            Log.d("ApkUtils","apkFile = "+apkFile.getName());
        }
    }

    private static boolean isIntentResolvable(Context ctx, Intent intent) {
        // Flags are 0, and any single matching activity makes the intent count as resolvable.
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * 获取是否隐藏安装的设置
     * @return true，隐藏；false，不是
     */
    public static boolean isHideInstallEnabled() {
        // The property defaults to "0", so hidden install is enabled only when the value is
        // exactly "1".
        String s = PropertyUtil.getProperty("dev.package_add_hide", "0");
        return "1".equals(s);
    }

    private static String shellQuote(String s) {
        // Wraps the string in single quotes and turns each inner quote into '\'' (close, escaped
        // quote, reopen), so a'b becomes 'a'\''b' and the shell sees it as one literal argument.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏安装 apk
     * @param context 上下文
     * @param apkFile apk文件
     */
    public static void installHidden(Context context, File apkFile) {
        Uri apkUri = null;
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent("android.intent.action.INSTALL.HIDE");
            apkUri = getApkUri(context, apkFile);
            Log.d("ApkUtils", "apkUri >>>>" + apkUri);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Unlike installApk, this also adds the persistable grant flag, and it adds
            // FLAG_ACTIVITY_NEW_TASK only after the data is set.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            grantInstallerPermission(context, intent, apkUri);
        } else {
            apkUri = Uri.fromFile(apkFile);
            Log.d("ApkUtils", "apkUri >>>>" + apkUri.getPath());
            intent = new Intent("android.intent.action.INSTALL.HIDE");
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isIntentResolvable(context, intent)) {
            context.startActivity(intent);
        } else {// 如果接收不到安装消息
            Log.d("ApkUtils","============ installApp <<<<<<<<<<<<<<<<<");
            // When nothing handles the hidden-install action, installApk runs the ordinary route,
            // resolving the URI and granting access again.
            installApk(context,apkFile);
        }
    }

    public static void testUpgradeByPath(Context mContext, String path) {
        Log.e("ApkUtils", "testUpgrade: path=" + path);
        chmodParents(path);
        sleepQuietly(500);
        Intent inte = new Intent("com.dorvafen.packagesilentinstall");
        // The receiver gets only the raw path in the "apkPath" extra, after the file and its
        // parents have had their permissions changed.
        inte.putExtra("apkPath", path);
        mContext.sendBroadcast(inte);
    }

    public static void installWithPm(final Context context, final File apk) {
        chmodParents(apk.getPath());
        sleepQuietly(500L);
        final String parg = apk.getAbsolutePath();
        Log.e("pmInstall", "testUpgrade: path=" + parg);
        // The size is needed for the -S option when the APK is streamed through standard input.
        int fileSize = FileUtil.getFileSize(parg);
        final String quotedPath = shellQuote(parg);
        // On API 28 and later the file is piped with cat into pm install, which reads the stated
        // number of bytes. For example, a 1024-byte file yields "cat '/x.apk' | pm install ... -S
        // 1024". Earlier versions pass the quoted path directly. -r replaces an existing install,
        // and -i names the installer package.
        final String cmd = Build.VERSION.SDK_INT >= 28
                ? "cat " + quotedPath + " | pm install -r -i com.dorvafen.MFFramework --user 0 -S " + fileSize
                : "pm install -r -i com.dorvafen.MFFramework --user 0 " + quotedPath;
        // The command is not run here. It travels as the "pmCmd" extra for a receiver of this
        // action to run.
        Intent intent = new Intent("com.dorvafen.PACKAGE_ADD_HIDE");
        intent.putExtra("pmCmd", cmd);
        context.sendBroadcast(intent);

    }
}
