/*
 * Drives the device LEDs through the LEDDriver binder stub, sending every request to one shared
 * MFManager that is created when the class loads. PowerLed passes its four colour flags straight
 * through. setLed translates the API's index into the driver's LED position before switching it.
 */
package com.dorvafen.ysdk.led;

import com.dorvafen.yapi.device.led.LEDDriver;
import com.dorvafen.ysdk.Logger;

import dorvafen.hardware.MFManager;

public class LedServiceImpl extends LEDDriver.Stub {
    private static LedServiceImpl instance;
    /**
     * Static, so every call shares the same driver object.
     */
    private static MFManager driver = new MFManager();
    private final String tag = LedServiceImpl.class.getSimpleName();

    private LedServiceImpl() {

    }

    public synchronized static LedServiceImpl getInstance() {
        if (instance == null) {
            instance = new LedServiceImpl();
        }
        Logger.debugLong("LEDServiceImpl", "getInstance()");
        return instance;
    }

    @Override
    public void PowerLed(boolean green, boolean red, boolean blue, boolean yellow){
        Logger.debugLong(tag,"PowerLed");
        driver.powerLed(green,red,blue,yellow);
        return;
    }

    @Override
    public void setLed(int index, boolean onOroff){
        Logger.debugLong(tag , "setLed(" + index + "," +
                (onOroff == true ? "ON" : "OFF") + ")");
        // Maps the API LED index to the driver's LED position
        int position;
        // Indexes 1 to 3 keep their value and 4 maps to position 0; for example, setLed(4, true)
        // calls driver.setLed(0, true).
        switch(index){
            case 1:
                position = 1;
                break;
            case 2:
                position = 2;
                break;
            case 3:
                position = 3;
                break;
            case 4:
                position = 0;
                break;
            default:
                // Any other index, including 0 or 5, is ignored silently and the driver is not
                // called.
                return;
        }
        driver.setLed(position ,onOroff);
        return;
    }
}
