/*
 * Encrypt and decrypt flags as 0 and 1, unlike DesCalcObj.DesModeEnum's 1 and 2.
 */
package com.dorvafen.yapi.device.pinpad;

public class DesMode {
    /**
     * 加密
     */
    public final static int ENCRYPT = 0x00;
    /**
     * 解密
     */
    public final static int DECRYPT = 0x01;
}
