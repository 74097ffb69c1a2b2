/*
 * Reads a serializable map of package names to passwords from a bundle and writes each pair to
 * hardware through HardwareCommands.writeKeyData, counting successes and failures. A missing
 * bundle, a missing or non-HashMap value, or an empty map only logs and returns. Each entry is
 * handled on its own, so a failure never stops the others and nothing is thrown to the caller.
 */
package com.dorvafen.ysdk.device;

import android.os.Bundle;
import android.text.TextUtils;

import app.codec.HardwareCommands;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class WhitelistPasswordSetter {

    public static void applySettings(Bundle bundle) {
        if (bundle == null) {
            LogUtil.logWarn("SettingMenuPasswordUtil", "Bundle is null");
            return;
        }

        Serializable serializableMap = bundle.getSerializable("SET_SETTING_MENU_PASSWORD_LIST");
        // instanceof is false for null, so a missing key is rejected by the same check.
        if (!(serializableMap instanceof HashMap)) {
            LogUtil.logWarn("SettingMenuPasswordUtil", "No valid data found in bundle");
            return;
        }

        // The element types are not checked here; the map is assumed to hold String keys and
        // values.
        @SuppressWarnings("unchecked")
        HashMap<String, String> passwordMap = (HashMap<String, String>) serializableMap;
        if(passwordMap.isEmpty()) {
            LogUtil.logInfo("SettingMenuPasswordUtil", "map is empty");
            return;
        }

        int successCount = 0;
        int failureCount = 0;

        // HashMap iteration order is unspecified, so entries are written in no fixed order.
        for (Map.Entry<String, String> entry : passwordMap.entrySet()) {
            if (setPassword(entry.getKey(), entry.getValue())) {
                successCount++;
            } else {
                failureCount++;
            }
        }

        LogUtil.logInfo("SettingMenuPasswordUtil", "setting completed. Success: " + successCount + ", Failed: " + failureCount);
    }

    private static boolean setPassword(String packageName, String password) {
        LogUtil.logWarn("SettingMenuPasswordUtil","packageName: " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            LogUtil.logWarn("SettingMenuPasswordUtil", "Package name is empty");
            return false;
        }

        try {
            // The package name is encoded explicitly as UTF-8. The password uses the platform
            // default charset.
            byte[] packageNameBytes = packageName.getBytes("UTF-8");
            // A null or empty password is passed as null rather than as an empty array.
            byte[] passwordBytes = TextUtils.isEmpty(password) ? null : password.getBytes();

            int result = HardwareCommands.writeKeyData(packageNameBytes, passwordBytes);
            // Only 0 counts as success; any other code is logged and counted as a failure.
            if (result == 0) {
                LogUtil.logDebug("SettingMenuPasswordUtil", "Successfully set " + packageName + " password");
                return true;
            } else {
                LogUtil.logError("SettingMenuPasswordUtil", "Failed to set " + packageName + " password, error code: " + result);
                return false;
            }

        } catch (UnsupportedEncodingException e) {
            LogUtil.logError("SettingMenuPasswordUtil", "UTF-8 encoding not supported for package: " + packageName);
            return false;
        } catch (Exception e) {
            LogUtil.logError("SettingMenuPasswordUtil", "Unexpected error setting " + packageName + " to whitelist");
            return false;
        }
    }

}
