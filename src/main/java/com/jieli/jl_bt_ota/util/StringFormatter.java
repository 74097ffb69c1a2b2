/*
 * Passes straight to String.format, which formats with the default locale.
 */
package com.jieli.jl_bt_ota.util;

public class StringFormatter {

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
