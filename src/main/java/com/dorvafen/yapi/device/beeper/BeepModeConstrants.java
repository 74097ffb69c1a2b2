/*
 * Named int codes 0 through 4 for the mode that Beeper.beep takes as an int.
 */
package com.dorvafen.yapi.device.beeper;

public class BeepModeConstrants {

    public static final int NORMAL = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int INTERVAL = 3;
    public static final int ERROR = 4;
}
