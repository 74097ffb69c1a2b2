package com.dorvafen.ysdk.device.pinpad.tr31;

public class LeftPadder {

    /**
     * 左补字符到指定长度
     */
    public static String leftPad(String value, int length, char pad) {
        StringBuilder sb = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            sb.append(pad);
        }
        return sb.append(value).toString();
    }
}
