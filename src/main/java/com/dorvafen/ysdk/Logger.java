/*
 * Level-gated wrapper around android.util.Log, with helpers that render bytes as upper-case hex.
 * The threshold logLevel is read once from default shared preferences when the class loads, so
 * App's context must already be set by then. It is a public field that can be changed later, and
 * each method compares it with its own fixed minimum before printing.
 */
package com.dorvafen.ysdk;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Iterator;

public class Logger {
    public static int logLevel = loadLogLevel();
    private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    /**
     * Masks after shifting so that negative bytes still index 0 to 15. For example, (byte)0xA5
     * shifts to a sign-extended value whose low nibble is 0xA, giving "A5".
     */
    public static String toHex(byte b) {
        byte[] buf = new byte[2];
        buf[0] = HEX_CHARS[(b >> 4) & 0x0f];
        buf[1] = HEX_CHARS[b & 0x0f];
        return new String(buf);
    }

    /**
     * Produces two output characters per input byte, high nibble first. An empty array yields an
     * empty string, and null throws.
     */
    public static String bytesToHex(byte[] bytes) {
        byte[] hexChars = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            hexChars[j * 2] = HEX_CHARS[(bytes[j] >> 4) & 0x0f];
            hexChars[j * 2 + 1] = HEX_CHARS[bytes[j] & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * Null and empty arrays get fixed descriptive text instead of hex, so the callers below never
     * pass null to bytesToHex.
     */
    public static String formatBytes(String tag, byte[] bytes) {
        if (null == bytes) {
            return tag + " = null";
        } else if (0 == bytes.length) {
            return tag + " = length is 0";
        }
        return tag + " = " +bytesToHex(bytes);
    }

    public static void debugByte(String tag, byte b) {
        if (logLevel >= 4) {
            Log.d(tag, " = 0x" + toHex(b));
        }
    }

    public static void debugInt(String tag, int i) {
        if (logLevel >= 4) {
            Log.d(tag, " = " + i);
        }
    }

    // Long messages are split into chunks of 2000 characters, at most 100 chunks.
    public static void debugLong(String TAG, String msg) {
        if (logLevel >= 4) {
            try {
                int maxLogSize = 2000;
                // For a 4500-character message, chunk 0 is characters 0 to 2000 under tag TAG0 and
                // chunk 1 is 2000 to 4000 under TAG1. The last 500 characters go under the plain
                // TAG, then the loop breaks. After 100 full chunks, the rest is dropped.
                for (int i = 0, end = msg.length(), last = 0; i < 100; last = maxLogSize, maxLogSize += 2000) {
                    if (end > maxLogSize) {
                        Log.d(TAG + i, msg.substring(last, maxLogSize));
                    } else {
                        Log.d(TAG, msg.substring(last, end));
                        break;
                    }
                    i++;
                }
            } catch (Exception exception) {
                // A null message fails on length() and lands here, so the exception is logged
                // instead of crashing the caller.
                Log.d(TAG, "LogD error", exception);
            }
        }
    }

    public static void debugBytes(String tag, byte[] bytes) {
        if (logLevel >= 4) {
            Log.d(tag, formatBytes(tag, bytes));
        }
    }

    public static void errorString(String tag, String string) {
        if (logLevel >= 1) {
            Log.e(tag, " = " + string);
        }
    }

    public static void errorBytes(String tag, byte[] bytes) {
        if (logLevel >= 1) {
            Log.e(tag, formatBytes(tag, bytes));
        }
    }

    public static void infoByte(String tag, byte b) {
        if (logLevel >= 3) {
            Log.i(tag, " = " + "0x" + toHex(b));
        }
    }

    public static void infoInt(String tag, int i) {
        if (logLevel >= 3) {
            Log.i(tag, " = " + i);
        }
    }

    public static void infoString(String tag, String string) {
        if (logLevel >= 3) {
            Log.i(tag, " = " + string);
        }
    }

    public static void infoBytes(String tag, byte[] bytes) {
        if (logLevel >= 3) {
            Log.i(tag, formatBytes(tag, bytes));
        }
    }

    public static void warnInt(String tag, int i) {
        if (logLevel >= 2) {
            Log.w(tag, " = " + i);
        }
    }

    public static void warnString(String tag, String string) {
        if (logLevel >= 2) {
            Log.w(tag, " = " + string);
        }
    }

    /**
     * Higher levels print more: 1 error, 2 warn, 3 info, 4 debug.
     */
    public static int loadLogLevel() {
        // Falls back to 3 when the isDebug key is absent, so debug-level calls are silent by
        // default.
        int level = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getInt("isDebug", 3);
        Log.d("=======isDebug========", level + "");
        return level;
    }

    public static void printBundle(Bundle bundle) {
        if (logLevel >= 4) {
            // Prints each key with its value at debug level; a null bundle throws.
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.d("printBundle ", "key = " + key + " value = " + bundle.get(key));
            }
        }
    }

}
