/*
 * A single process-wide mutable flag that stays off until some code sets it.
 */
package com.dorvafen.ysdk.serial;

public class SerialPortFlags {
    public static boolean enabled = false; // 默认
}
