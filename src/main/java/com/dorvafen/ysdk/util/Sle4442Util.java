package com.dorvafen.ysdk.util;

import com.dorvafen.ysdk.device.CardCommands;

/**
 * SLE4442 commands of module 1206. Each method hands on to the CardCommands method that sends its
 * command code: 01 open, 02 close, 03/04 main memory, 05/06 protection memory, 07/08 security
 * memory, 09 auth, 0a present, 0b power on, 0c power off.
 */
public class Sle4442Util {

    public static int open() {
        return CardCommands.readInfo(new byte[16]);
    }

    public static int close() {
        return CardCommands.resetDevice();
    }

    public static int mmRead(int addr, int len, byte[] data) {
        return CardCommands.readRecord(addr, len, data);
    }

    public static int mmWrite(int addr, int len, byte[] data) {
        return CardCommands.writeRecordAlt(addr, len, data);
    }

    public static int pmRead(int addr, int len, byte[] data) {
        return CardCommands.readBlock(addr, len, data);
    }

    public static int pmWrite(int addr, int len, byte[] data) {
        return CardCommands.writeBlock(addr, len, data);
    }

    public static int smRead(int addr, int len, byte[] data) {
        return CardCommands.readBlockAlt(addr, len, data);
    }

    public static int smWrite(int addr, int len, byte[] data) {
        return CardCommands.writeBlockAlt(addr, len, data);
    }

    /**
     * Sends len bytes of key.
     */
    public static int auth(int verifyKey, int len, byte[] key) {
        return CardCommands.writeRecord(verifyKey, len, key);
    }

    public static int present() {
        return CardCommands.queryStatus();
    }

    /**
     * The reply of code 0b carries no data, so rxReset is left as it is.
     */
    public static int powerOn(byte[] rxReset) {
        return CardCommands.queryVersion();
    }

    public static int powerOff() {
        return CardCommands.powerDown();
    }
}
