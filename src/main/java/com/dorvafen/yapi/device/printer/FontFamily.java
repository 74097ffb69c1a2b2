/*
 * Print font size codes: small 0, middle 1, big 2.
 */
package com.dorvafen.yapi.device.printer;

public class FontFamily {
    /** 小字体 **/
    public static final int SMALL = 0;

    /** 中字体 **/
    public static final int MIDDLE = 1;

    /** 大字体 **/
    public static final int BIG = 2;
}
