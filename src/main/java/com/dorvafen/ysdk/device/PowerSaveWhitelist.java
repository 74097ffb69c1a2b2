/*
 * Reads a map of package names to on/off flags from a Bundle and applies each entry through
 * HardwareCommands.writeTlvTag, sending 1 to add and 0 to remove. applyWhitelist checks the bundle
 * and the map, loops over the entries and tallies the outcomes. setWhitelist handles one package
 * and turns every failure into false, so one bad entry never stops the rest.
 */
package com.dorvafen.ysdk.device;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.codec.HardwareCommands;

/**
 * Power save whitelist management class
 * Handles setting applications to power save whitelist
 * 省电白名单管理类
 * 负责设置应用程序到省电白名单
 */
public class PowerSaveWhitelist {
    
    /**
     * Write whitelist based on bundle data
     * Processes whitelist data from the provided bundle
     * 根据bundle数据写入白名单
     * 处理从提供的bundle中获取的白名单数据
     * 
     * @param bundle The bundle containing whitelist data in parameter POWER_SAVE_WHITE_PACKAGE_NAME_LIST
     */
    public static void applyWhitelist(Bundle bundle) {
        // Check if bundle is null
        if (bundle == null) {
            LogUtil.logWarn("PowerSaveWhiteList", "Bundle is null");
            return;
        }
        
        Serializable packageListSerializable = bundle.getSerializable("POWER_SAVE_WHITE_PACKAGE_NAME_LIST");
        
        // Only a HashMap passes this check. A missing key, a null value or another Map type all
        // end here with a warning.
        if (!(packageListSerializable instanceof HashMap)) {
            LogUtil.logWarn("PowerSaveWhiteList", "No valid whitelist data found in bundle");
            return;
        }
        
        // The cast is unchecked. A non-String key or a non-Boolean value is only detected when the
        // loop reads it, as a ClassCastException.
        @SuppressWarnings("unchecked")
        Map<String, Boolean> packageListMap = (HashMap<String, Boolean>) packageListSerializable;
        
        if (packageListMap.isEmpty()) {
            LogUtil.logInfo("PowerSaveWhiteList", "Whitelist map is empty");
            return;
        }
        
        // Track success and failure counts
        int successCount = 0;
        int failureCount = 0;
        
        // Process each package in the whitelist
        for (Map.Entry<String, Boolean> entry : packageListMap.entrySet()) {
            String packageName = entry.getKey();
            // Unboxing happens outside setWhitelist's try block, so a null flag throws
            // NullPointerException from applyWhitelist itself.
            boolean isWhitelisted = entry.getValue();
            
            // 根据参数判断是否写入白名单
           if (setWhitelist(packageName, isWhitelisted)) {
               successCount++;
           } else {
               failureCount++;
           }
            
        }
        
        // Every entry is counted once, so success plus failure equals the map size when the loop
        // completes.
        LogUtil.logInfo("PowerSaveWhiteList", "Whitelist setting completed. Success: " + successCount + ", Failed: " + failureCount);
    }
    
    /**
     * Set whitelist for a package by package name
     * Sends the command to write the package to whitelist
     * 设置包名白名单
     * 发送命令将包名写入白名单
     * 
     * @param packageName The package name to add to whitelist
     * @param isAdd Whether to add (true) or remove (false) from whitelist
     * @return true if successful, false if failed
     */
    private static boolean setWhitelist(String packageName, boolean isAdd) {
        // Check if package name is valid
        if (TextUtils.isEmpty(packageName)) {
            // A null or empty name counts as a failure without sending any command.
            LogUtil.logWarn("PowerSaveWhiteList", "Package name is empty");
            return false;
        }
        
        try {
            // Convert package name to UTF-8 bytes for communication
            int ret = HardwareCommands.writeTlvTag(packageName.getBytes("UTF-8"), (byte)(isAdd ? 1 : 0));
            // Only a return of 0 counts as success; any other code is logged and reported as
            // false.
            if (ret == 0) {
                LogUtil.logDebug("PowerSaveWhiteList", "Successfully set " + packageName + " to whitelist: " + isAdd);
                return true;
            } else {
                LogUtil.logError("PowerSaveWhiteList", "Failed to set " + packageName + " to whitelist, error code: " + ret);
                return false;
            }
            
            
        } catch (UnsupportedEncodingException e) {
            LogUtil.logError("PowerSaveWhiteList", "UTF-8 encoding not supported for package: " + packageName);
            return false;
        } catch (Exception e) {
            // Catch any other potential exceptions
            LogUtil.logError("PowerSaveWhiteList", "Unexpected error setting " + packageName + " to whitelist");
            // Any other exception, including one from the hardware call, is logged without its
            // stack trace and reported as false, so the caller's loop keeps going.
            return false;
        }
    }
}
