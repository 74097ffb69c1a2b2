/*
 * Provides one shared serial link over a binder stub. connect checks a comma-separated
 * "baud,parity,dataBits,stopBits" string. On the first call it also broadcasts a USB configuration
 * and waits, then opens the USB gadget serial device through HardwareCommands.serialPort. The
 * resulting handle and the opened flag are shared state that send, recv, clrBuffer and disconnect
 * all consult, so connect must succeed before data moves; until then those calls return -4004 or
 * do nothing. Results are 0 on success or negative codes: -2 for bad arguments, -4017 for an
 * unsupported configuration, -4001 when opening fails and -4002 when writing fails.
 */
package com.dorvafen.ysdk.serial;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.device.serialport.SerialPortDriver;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;

import java.util.concurrent.CountDownLatch;

public class SerialPortDriverImpl extends SerialPortDriver.Stub {
    private static SerialPortDriverImpl instance;
    private Context context;
    /**
     * True only between a successful open (handle above 0) and a close that returns 0 or more; it
     * guards every use of handle.
     */
    private boolean opened=false;
    private int handle;

    /**
     * Cleared after the first connect, so the USB broadcast and the 3-second wait happen once per
     * instance.
     */
    boolean firstConnect = true;
    public SerialPortDriverImpl(Context context, int mode) {
        this.context = context;
    }

    /**
     * Expects the parts from connect's split: baud, parity letter, data bits and stop bits.
     * Returns true only for a listed baud, parity N, O, E or S in either case, 5 to 8 data bits
     * and 1 or 2 stop bits. For example, "9600,n,8,1" passes while "9600,m,8,1" fails. A
     * non-numeric part or an empty parity part throws, and connect maps that to -2.
     */
    private boolean validateConfig(String[] parts) {
        switch(Integer.parseInt(parts[0])) {
            case 0:
            case 50:
            case 75:
            case 110:
            case 134:
            case 150:
            case 200:
            case 300:
            case 600:
            case 1200:
            case 1800:
            case 2400:
            case 4800:
            case 9600:
            case 19200:
            case 38400:
            case 56000:
            case 57600:
            case 115200:
            case 230400:
            case 460800:
            case 500000:
            case 576000:
            case 921600:
            case 1000000:
            case 1152000:
            case 1500000:
            case 2000000:
            case 2500000:
            case 3000000:
            case 3500000:
            case 4000000:
                char parity= parts[1].toCharArray()[0];
                Logger.debugLong("SerialPortServiceImpl", "cparity:" + parity);
                if (parity == 'N' || parity == 'n'||parity == 'O' || parity == 'o'||parity == 'E' || parity == 'e'||parity == 'S' || parity == 's') {
                    int dataBits=Integer.parseInt(parts[2]);
                    if (dataBits == 5||dataBits == 6||dataBits == 7||dataBits == 8) {
                        int stopBits=Integer.parseInt(parts[3]);
                        if (stopBits == 1||stopBits == 2) {
                            return true;
                        }
                    }
                }
            // When an inner check fails inside a listed baud case, control falls through to this
            // return false.
            default:
                return false;
        }
    }


    /**
     * Returns -2 for bad arguments, else the driver's read result, reading again while it is 0 until
     * timeoutMs has passed; negative results pass through unchanged.
     */
    private int readData(byte[] buffer,int size,long timeoutMs) {
        int ll;
        if (buffer==null || size<=0 || buffer.length<size) {
            return -2;
        }

        byte[] bins = new byte[size];
        long time1 = System.currentTimeMillis();

        ll = HardwareCommands.serialPort.read(handle, bins, size);
        // Polls every 10 ms while the driver reports 0 bytes; with timeoutMs 100 that is about ten
        // extra reads before giving up with 0.
        while (ll == 0 && System.currentTimeMillis() - time1 < timeoutMs) {
            BytesUtil.sleepMillis(10);
            ll = HardwareCommands.serialPort.read(handle, bins, size);
        }
        if (ll > 0) {
            int readCount = ll;// clamp to the requested size
            int len = (readCount <= size) ? readCount : size;
            // Only the bytes actually read are copied, so the rest of the caller's buffer keeps
            // its old contents.
            System.arraycopy(bins, 0, buffer, 0, len);
            ll = len;
        }

        Logger.debugLong("SerialPortServiceImpl", "===end===" + (System.currentTimeMillis() - time1));
        return ll;


    }


    /**
     * Lazy singleton under the class lock. The context and mode only take effect on the first
     * call; later calls return the same instance whatever they pass.
     */
    public static synchronized SerialPortDriverImpl getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new SerialPortDriverImpl(context, mode);
        }
        return instance;
    }

    /**
     * Sends the USB configuration string as the "UsbConfig" extra of a "com.dorvafen.usbconfig"
     * broadcast through the stored context.
     */
    private void broadcastUsbConfig(String  cfg) {
        Intent intent = new Intent("com.dorvafen.usbconfig");
        intent.putExtra("UsbConfig", cfg);
        context.sendBroadcast(intent);
    }

    public void resetBuffer() {
        Logger.debugLong("SerialPortServiceImpl", "===resetBuffer===");
    }

    @Override
    public void clrBuffer() {
        Log.i("SerialPortServiceImpl", "clrBuffer() executed");
        // Skipped when no port is open, because handle is then unset or left over from a closed
        // port.
        if (opened) {
            HardwareCommands.serialPort.clearBuffer(handle);
        }
    }

    @Override
    public int connect(String cfg) {
        Logger.debugLong("SerialPortServiceImpl", "===connect===");

        if (cfg == null) {
            Logger.errorString("SerialPortServiceImpl", "===cfg is empty");
            return -2;
        }

        Logger.debugLong("SerialPortServiceImpl", "cfg:" + cfg);

        // Anything other than exactly four comma-separated parts is -2; for example, "9600,n,8"
        // has only three.
        String[] strings= cfg.split(",");
        if (strings.length!=4)  {
            return -2;
        }else {
            try {
                // A well-formed but unsupported setting, such as 1234 baud, gives -4017 rather
                // than -2.
                if (!validateConfig(strings)) {
                    return -4017;
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return -2;
            }
        }
        int baudRate,dataBits,stopBits;
        baudRate=Integer.valueOf(strings[0]);
        boolean noParity=strings[1].equals("n");
        dataBits =Byte.valueOf(strings[2]);
        stopBits =Byte.valueOf(strings[3]);

        if (firstConnect) {
            String tmp="";
            // API level 29 and up broadcast a shorter USB function list than older releases.
            if(Build.VERSION.SDK_INT >= 29){
                tmp = "dorvafen_tty,adb";
            }else {
                tmp = "diag,serial_tty,serial_smd,adb";
            }

            broadcastUsbConfig(tmp);
            firstConnect = false;
            // Waits 3 s after the broadcast before the first open; later connects open at once.
            BytesUtil.sleepMillis(3000L);
        }
        handle = HardwareCommands.serialPort.open("/dev/ttyGS0", 115200, 8, 1, 0);
        Logger.debugLong("SerialPortServiceImpl", "hs2 = " + handle);
        // A handle above 0 counts as success; any other value clears opened and gives -4001.
        if (handle>0) {
            opened = true ;
            return 0;
        }

        opened = false;

        return -4001;
    }




    @Override
    public int disconnect() {
        Logger.debugLong("SerialPortServiceImpl", "===disconnect===");
        // -4004 stands when no port is open. opened is only cleared when close returns 0 or more,
        // so a failed close leaves the port marked open for another try.
        int res = -4004;
        if (opened) {
            res = HardwareCommands.serialPort.close(handle);
            if(res >=0){
                opened = false;
            }
        }

        Logger.debugLong("SerialPortServiceImpl", "===disconnect=== " + res);
        return res;
    }

    @Override
    public int recv(byte[] buffer, int expectedLen, long timeoutMs) {

        Logger.debugLong("SerialPortServiceImpl", "===recv===");

        // The open check comes first, so a closed port gives -4004 before readData checks the
        // arguments.
        if(!opened){
            return -4004;
        }
        CountDownLatch count = new CountDownLatch(1);

        int res = readData(buffer, expectedLen, timeoutMs);

        return res;
    }

    @Override
    public int send(byte[] buffer, int actualLen) {
        // Arguments are checked before the open state, so a bad call on a closed port returns -2,
        // not -4004; actualLen 0 with a non-empty buffer passes.
        if (buffer == null || buffer.length < actualLen || buffer.length == 0 || actualLen < 0) {
            return -2;
        }

        String strSendData = HexUtil.bytesToTrimmedHex(buffer);
        Logger.debugLong("SerialPortServiceImpl", "===send===(" + actualLen + ")" + strSendData);

        if(!opened){
            return -4004;
        }
        int ret = HardwareCommands.serialPort.write(handle, buffer, actualLen);
        // Any positive count from the driver maps to 0, and zero or a negative result maps to
        // -4002.
        if (ret > 0) {
            return 0;
        }
        return -4002;
    }
}
