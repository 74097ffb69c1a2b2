/*
 * Integer constants for three network kinds: LAN 1, GPRS 2, WIFI 3.
 */
package com.dorvafen.yapi.network;

public class NetWorkType
{
    public static final int GPRS = 2;
    public static final int LAN = 1;
    public static final int WIFI = 3;
}
