/*
 * Wraps one serial device, named by the string given at construction, as a binder SerialPort stub.
 * openAndInit opens the device through HardwareCommands.serialPort and stores the handle. read,
 * write and clearInputBuffer act on that handle only while it is above 0. close resets the handle
 * to -1, so the port can be opened again later.
 */
package com.dorvafen.ysdk.serial;

import android.util.Log;

import app.codec.HardwareCommands;

import com.dorvafen.yapi.device.serialport.SerialPort;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;

public class UsbSerialPortImpl extends SerialPort.Stub {
    /**
     * -1 means closed; any value above 0 is an open device handle.
     */
    private int handle = -1;
    private String config;
    public UsbSerialPortImpl(String cfg) {
        this.config = cfg;
    }

    @Override
    public int openAndInit(int baudRate, int dataBits, int parity, int stopBits) {
        // If the port is already open, this returns 0 without reopening, and the new settings are
        // not applied.
        if (handle > 0) {
            Logger.debugLong("USerialPortServiceImpl", "hSerialPort = " + handle + " has open");
            return 0;
        }
        /* 打开硬件串口设备 */
        handle = HardwareCommands.serialPort.open(this.config, baudRate, dataBits, stopBits, parity);
        Logger.debugLong("USerialPortServiceImpl", "hSerialPort = " + handle);

        // A handle of 0 or below stays stored but counts as closed, so the result is -4003.
        if (handle > 0) {
            return 0;
        }
        return -4003;
    }
    @Override
    public int read(byte[] buffer, int expectedLen, long timeoutMs) {
        Logger.debugLong("USerialPortServiceImpl", "===read===");
        int ll;
        // Here the open check comes before the argument checks, the reverse of the order in write.
        if (handle <= 0) {
            return -4004;
        }
        if (buffer==null || expectedLen<=0 || buffer.length<expectedLen) {
            return -2;
        }

        byte[] bins = new byte[expectedLen];
        long time1 = System.currentTimeMillis();

        // A single read with no retry; 0 or a negative driver result is returned unchanged.
        ll = HardwareCommands.serialPort.read(handle, bins, expectedLen);
        if (ll > 0) {
            int readCount = ll;// clamp to the requested size
            int len = (readCount <= expectedLen) ? readCount : expectedLen;
            System.arraycopy(bins, 0, buffer, 0, len);
            ll = len;
        }

        Logger.debugLong("USerialPortServiceImpl", "===end===" + (System.currentTimeMillis() - time1));
        return ll;
    }


    @Override
    public int write(byte[] buffer, int actualLen, long timeoutMs) {

        if (buffer == null || buffer.length < actualLen || buffer.length == 0 || actualLen < 0) {
            return -2;
        }

        String strSendData = HexUtil.bytesToTrimmedHex(buffer);
        Logger.debugLong("USerialPortServiceImpl", "===send===(" + actualLen + ")" + strSendData);

        if (handle <= 0) {
            return -4004;
        }
        int ret = HardwareCommands.serialPort.write(handle, buffer, actualLen);
        if (ret > 0) {
            return 0;
        }
        return -4002;
    }

    @Override
    public int close() {
        // Returns 0 whether or not a port was open. The driver's close result only reaches the
        // log, and handle is reset to -1 whatever close returned.
        int res=-4004;
        if (handle > 0) {
            res = HardwareCommands.serialPort.close(handle);
            handle = -1;
        }

        Logger.debugLong("USerialPortServiceImpl", "===close=== " + res);
        return 0;
    }

    @Override
    public void clearInputBuffer() {
        Log.i("USerialPortServiceImpl", "clrBuffer() executed");
        // Does nothing while closed; the driver's result is only logged.
        if (handle > 0) {
            int ret = HardwareCommands.serialPort.clearBuffer(handle);
            Logger.debugLong("clrBuffer", "===clrBuffer=== ret=" + ret);
        }
    }



}
