/*
 * One shared instance; setSpLog passes its byte unchanged to the shared device's setLogOn.
 */
package base.app.log;

import app.codec.HardwareCommands;

/**
 * Switches the security processor's log on (1) or off (0).
 */
public class SpLog {

    public static final SpLog instance = new SpLog();

    public void setSpLog(byte level) {
        HardwareCommands.device.setLogOn(level);
    }
}
