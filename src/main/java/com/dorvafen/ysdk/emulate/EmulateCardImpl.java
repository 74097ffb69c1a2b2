/*
 * Exposes card emulation through one shared, lazily created handler. Its open, config, process and
 * close methods each log a debug line and return the matching HardwareCommands call's int result
 * unchanged.
 */
package com.dorvafen.ysdk.emulate;

import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.emulate.EmulateCardHandler;
import com.dorvafen.ysdk.Logger;

public class EmulateCardImpl extends EmulateCardHandler.Stub {
    private final static String logTag = EmulateCardImpl.class.getSimpleName();

    private static EmulateCardImpl instance;

    /**
     * The first call creates the instance, and later calls return that same object. The method is
     * synchronized so that two racing first calls cannot each build one.
     */
    public synchronized static EmulateCardImpl getInstance() {
        if (instance == null) {
            instance = new EmulateCardImpl();
        }
        return instance;
    }


    @Override
    public int close() {
        Logger.debugLong(logTag, "------close------");
        return HardwareCommands.emulateCardClose();
    }

    @Override
    public int config(byte[] pszSendBuf, byte[] pszRecvBuf) {
        Logger.debugLong(logTag, "------config------");
        // If either buffer is null, this returns -1 before the hardware is called.
        if (pszSendBuf == null || pszRecvBuf == null) {
            return -1;
        }
        return HardwareCommands.emulateCardConfig(pszSendBuf, pszRecvBuf);
    }

    @Override
    public int open() {
        Logger.debugLong(logTag, "------open------");
        return HardwareCommands.emulateCardOpen();
    }

    @Override
    public int process() {
        Logger.debugLong(logTag, "------process------");
        return HardwareCommands.emulateCardProcess();
    }
}
