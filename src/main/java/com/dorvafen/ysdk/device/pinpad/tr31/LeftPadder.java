/*
 * Left-pads a string with a given character to a given length by delegating to ByteUtil2.padLeft.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import com.dorvafen.ysdk.device.ByteUtil2;

public class LeftPadder {

    /**
     * 左补字符到指定长度
     */
    public static String leftPad(String value, int length, char pad) {
        return ByteUtil2.padLeft(pad, length, value);
    }
}
