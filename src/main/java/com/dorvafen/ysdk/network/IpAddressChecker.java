/*
 * The whole string must match Patterns.IP_ADDRESS, so surrounding spaces or extra text fail, and a
 * null argument throws.
 */
package com.dorvafen.ysdk.network;

import android.util.Patterns;

/**
 * Checks that a string is a dotted IPv4 address, e.g. "192.168.1.10". Callers check for null first.
 */
public class IpAddressChecker {

    public static boolean isValid(String ip) {
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }
}
