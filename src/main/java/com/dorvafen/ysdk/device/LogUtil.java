/*
 * Routes messages to android.util.Log at a chosen severity and drops any below the threshold held
 * in level. Each public method fixes one severity and funnels into logAtLevel.
 */
package com.dorvafen.ysdk.device;

import android.util.Log;

public class LogUtil {

    public static final int LV_VERBOSE = 0;     // 详细
    public static final int LV_DEBUG = 1;
    public static final int LV_INFO = 2;
    public static final int LV_WARN = 3;
    public static final int LV_ERROR = 4;

    /**
     * Nothing in the class assigns level, so it stays at LV_DEBUG and only LV_VERBOSE messages
     * would be dropped.
     */
    private static int level = LV_DEBUG;

    public static void logDebug(String tag, String message) {
        logAtLevel(LV_DEBUG, tag, message);
    }

    public static void logError(String tag, String message) {
        logAtLevel(LV_ERROR, tag, message);
    }

    public static void logInfo(String tag, String message) {
        logAtLevel(LV_INFO, tag, message);
    }

    private static void logAtLevel(int logLevel, String tag, String message) {
        // A message passes when its level is at least the threshold: debug (1) passes a threshold
        // of 1, verbose (0) does not.
        if (level > logLevel)
            return;

        switch (logLevel) {
            case LV_VERBOSE:
                Log.v(tag, message);
                break;
            case LV_DEBUG:
                Log.d(tag, message);
                break;
            case LV_INFO:
                Log.i(tag, message);
                break;
            case LV_WARN:
                Log.w(tag, message);
                break;
            case LV_ERROR:
                Log.e(tag, message);
                break;
            // Values outside 0 to 4 that pass the threshold are discarded silently.
            default:
                break;
        }
    }

    public static void logWarn(String tag, String message) {
        logAtLevel(LV_WARN, tag, message);
    }
}
