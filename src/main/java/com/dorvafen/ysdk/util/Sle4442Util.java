/*
 * Forwards each card call unchanged to CardCommands and returns its int status as is. No state is
 * kept here and no order of calls is enforced, so opening, powering on and authenticating first is
 * up to the caller.
 */
package com.dorvafen.ysdk.util;

import com.dorvafen.ysdk.device.CardCommands;

/**
 * SLE4442 commands of module 1206. Each method hands on to the CardCommands method that sends its
 * command code: 01 open, 02 close, 03/04 main memory, 05/06 protection memory, 07/08 security
 * memory, 09 auth, 0a present, 0b power on, 0c power off.
 */
public class Sle4442Util {

    public static int open() {
        // Each open call passes a new 16-byte buffer, so whatever CardCommands puts into it is
        // never seen by the caller.
        return CardCommands.open(new byte[16]);
    }

    public static int close() {
        return CardCommands.close();
    }

    /**
     * addr, len and data pass through unchecked here, as in the other memory methods, so bounds
     * and buffer size are left to CardCommands and the caller.
     */
    public static int mmRead(int addr, int len, byte[] data) {
        return CardCommands.readMainMemory(addr, len, data);
    }

    public static int mmWrite(int addr, int len, byte[] data) {
        return CardCommands.writeMainMemory(addr, len, data);
    }

    public static int pmRead(int addr, int len, byte[] data) {
        return CardCommands.readProtectionMemory(addr, len, data);
    }

    public static int pmWrite(int addr, int len, byte[] data) {
        return CardCommands.writeProtectionMemory(addr, len, data);
    }

    public static int smRead(int addr, int len, byte[] data) {
        return CardCommands.readSecurityMemory(addr, len, data);
    }

    public static int smWrite(int addr, int len, byte[] data) {
        return CardCommands.writeSecurityMemory(addr, len, data);
    }

    /**
     * Sends len bytes of key.
     */
    public static int auth(int verifyKey, int len, byte[] key) {
        // verifyKey is handed on as given; this class gives it no meaning of its own.
        return CardCommands.auth(verifyKey, len, key);
    }

    public static int present() {
        return CardCommands.present();
    }

    /**
     * The reply of code 0b carries no data, so rxReset is left as it is.
     */
    public static int powerOn(byte[] rxReset) {
        return CardCommands.powerOn();
    }

    public static int powerOff() {
        // Forwards to CardCommands.powerDown; the name differs, but nothing else is done.
        return CardCommands.powerDown();
    }
}
