/*
 * Paper-feed unit codes; only feeding by line, code 0, exists.
 */
package com.dorvafen.yapi.device.printer;

public class FeedUnit {
    /** 按行进纸 **/
    public final static int LINE = 0;
}
