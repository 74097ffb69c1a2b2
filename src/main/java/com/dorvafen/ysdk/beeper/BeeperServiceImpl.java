/*
 * Exposes one lazily created instance of a Beeper stub that turns tone requests into
 * HardwareCommands.beep calls. beep(type) maps each type code to one fixed call, except type 2,
 * which runs playTripleBeep: three identical tones separated by two BytesUtil.sleepMillis(300L)
 * pauses on the calling thread.
 */
package com.dorvafen.ysdk.beeper;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.device.beeper.Beeper;
import com.dorvafen.ysdk.Logger;

public  class BeeperServiceImpl extends Beeper.Stub {
    private static BeeperServiceImpl instance;

    private BeeperServiceImpl() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every call logs,
     * including calls that return the cached instance.
     */
    public static synchronized BeeperServiceImpl getInstance() {
        if (instance == null) {
            instance = new BeeperServiceImpl();
        }
        Logger.debugLong("BeeperServiceImpl", "getInstance()");
        return instance;
    }

    /**
     * 发出声音信号
     *
     * @param frequency 声音频率
     * @param duration  声音持续时间
     */
    public void playTone(int frequency, int duration) {
        HardwareCommands.beep(frequency, duration);

    }


    /**
     * 间隔发出三次声音信号
     */
    public void playTripleBeep() {
        playTone(750, 150);
        BytesUtil.sleepMillis(300L);
        playTone(750, 150);
        BytesUtil.sleepMillis(300L);
        playTone(750, 150);
    }


    /**
     * 按类型发出声音信号
     *
     * @param type 提示音类型，未知类型按 0 处理
     */
    @Override
    public void beep(int type) {
        // Case 0 shares its body with default, so any unlisted type, such as -1 or 5, gets the
        // same HardwareCommands.beep(100, 100) call as type 0.
        switch (type) {
            case 0:
            default:
                HardwareCommands.beep(100, 100);
            break;

            case 1:
                HardwareCommands.beep(1500, 500);
                break;

            case 2:
                playTripleBeep();
                break;

            case 3:
                HardwareCommands.beep(300, 300);
                break;

            case 4:
                HardwareCommands.beep(300, 100);
                break;

        }

    }
}
