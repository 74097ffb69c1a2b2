/*
 * Returns a system property's value, or def when the property is unset or empty.
 */
package com.dorvafen.ysdk.util;

import android.os.SystemProperties;

/**
 * Reads the device's system properties (dev.fw, dev.model, dev.imei, ...).
 */
public class PropertyUtil {

    public static String getProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
