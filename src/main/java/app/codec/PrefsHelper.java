/*
 * Reads and writes single string, int and boolean values in app-private SharedPreferences files
 * chosen by name, opening the file on every call. The getters return def when the key is absent.
 */
package app.codec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putPrefString(Context context, String file, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String file, String key, int def) {
        // A key stored under another type throws ClassCastException instead of returning def.
        return prefs(context, file).getInt(key, def);
    }

    public static void putPrefInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putPrefBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }
}
