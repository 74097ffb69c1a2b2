/*
 * Zero-based codes for the PIN, MAC and TD work keys.
 */
package com.dorvafen.yapi.device.pinpad;

public class WorkKeyType {
    public final static int PINKEY = 0;
    public final static int MACKEY = 1;
    public final static int TDKEY = 2;
}
