/*
 * Reads a map of package names to flags from a Bundle and pushes each entry to the device with
 * HardwareCommands.writeTlvData, sending the UTF-8 package name and a 1 or 0 byte. applyWhiteList
 * checks the bundle and the map, calls setPackageWhiteList for each entry, and logs how many
 * writes succeeded and failed. A failed entry does not stop the rest.
 */
package com.dorvafen.ysdk.device;

import android.os.Bundle;
import android.text.TextUtils;

import app.codec.HardwareCommands;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class OomWhiteListUtil {

    public static void applyWhiteList(Bundle bundle) {
        if (bundle == null) {
            LogUtil.logWarn("OomAdjusterWhiteListUtil", "Bundle is null");
            return;
        }
        
        Serializable serializable = bundle.getSerializable("OOM_ADJUSTER_WHITE_LIST");
        // Only a HashMap passes, so a TreeMap or other Map type is rejected; a missing key gives
        // null, which fails this check too.
        if (!(serializable instanceof HashMap)) {
            LogUtil.logWarn("OomAdjusterWhiteListUtil", "No valid whitelist data found in bundle");
            return;
        }
        
        Map<String, Boolean> whiteListMap = (HashMap<String, Boolean>) serializable;
        if (whiteListMap.isEmpty()) {
            LogUtil.logInfo("OomAdjusterWhiteListUtil", "Whitelist map is empty");
            return;
        }
        
        int successCount = 0;
        int failureCount = 0;
        
        for (Map.Entry<String, Boolean> entry : whiteListMap.entrySet()) {
            String packageName = entry.getKey();
            Boolean isWhiteList = entry.getValue();
            
            // Each entry counts once as a success or a failure, in the map's iteration order.
            boolean success = setPackageWhiteList(packageName, isWhiteList);
            if (success) {
                successCount++;
            } else {
                failureCount++;
            }
        }
        

        LogUtil.logInfo("OomAdjusterWhiteListUtil",
                "Whitelist setting completed. Success: " + successCount + ", Failed: " + failureCount);
    }
    
    private static boolean setPackageWhiteList(String packageName, boolean isWhiteList) {
        // A null or empty name counts as a failure without any device call.
        if (TextUtils.isEmpty(packageName)) {
            LogUtil.logWarn("OomAdjusterWhiteListUtil", "Package name is empty");
            return false;
        }
        
        try {
            byte[] packageBytes = packageName.getBytes("UTF-8");
            byte value = isWhiteList ? (byte) 0x01 : (byte) 0x00;
            
            int result = HardwareCommands.writeTlvData(packageBytes, value);
            
            // writeTlvData returning 0 is success; any other code is logged and treated as
            // failure.
            if (result == 0) {
                LogUtil.logDebug("OomAdjusterWhiteListUtil", "Successfully set " + packageName + " to whitelist: " + isWhiteList);
                return true;
            } else {
                LogUtil.logError("OomAdjusterWhiteListUtil", "Failed to set " + packageName + " to whitelist, error code: " + result);
                return false;
            }
            
        } catch (UnsupportedEncodingException e) {
            LogUtil.logError("OomAdjusterWhiteListUtil", "UTF-8 encoding not supported for package: " + packageName);
            return false;
        } catch (Exception e) {
            LogUtil.logError("OomAdjusterWhiteListUtil", "Unexpected error setting " + packageName + " to whitelist");
            return false;
        }
    }
    
}
