/*
 * Integer codes for Wi-Fi cipher types; WPA2_PSK is 3, and WPA2 is 4.
 */
package com.dorvafen.yapi.network;

public class WifiParam
{
    public static final int CIPHERTYPE_NOPASSWORD = 1;
    public static final int CIPHERTYPE_WEP = 2;
    public static final int CIPHERTYPE_WPA2 = 4;
    public static final int CIPHERTYPE_WPA2_PSK = 3;
}
