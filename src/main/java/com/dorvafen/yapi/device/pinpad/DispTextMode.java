/*
 * Display mode codes: 0 for password display, 1 for plaintext.
 */
package com.dorvafen.yapi.device.pinpad;

public class DispTextMode {
    /**
     * 密码
     */
    public static final int PASSWORD = 0;
    /**
     * 明文
     */
    public static final int PLAINTEXT = 1;
}
