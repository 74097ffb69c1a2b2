package com.dorvafen.yapi.device.led;

interface LEDDriver {
    void PowerLed(boolean green, boolean red, boolean blue, boolean yellow);
    void setLed(int index, boolean onOroff);
}
