package com.dorvafen.ysdk.network;

import android.util.Patterns;

/**
 * Checks that a string is a dotted IPv4 address, e.g. "192.168.1.10".
 */
public class IpAddressChecker {

    public static boolean isValid(String ip) {
        return ip != null && Patterns.IP_ADDRESS.matcher(ip).matches();
    }
}
