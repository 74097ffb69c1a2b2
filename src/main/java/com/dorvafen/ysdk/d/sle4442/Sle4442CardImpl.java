/*
 * Exposes SLE4442 memory-card operations through one lazily created binder stub, forwarding each
 * call to Sle4442Util. The calls cover main, protection and security memory, power, presence and
 * key verification. open and close map a zero status to true. Every other method returns
 * Sle4442Util's int. The three write methods reorder their arguments: the interface takes the
 * buffer before the length, while Sle4442Util takes the length first.
 */
package com.dorvafen.ysdk.d.sle4442;

import com.dorvafen.yapi.card.sle4442.ISLE4442Card;
import com.dorvafen.ysdk.util.Sle4442Util;

public class Sle4442CardImpl extends ISLE4442Card.Stub {
    private static Sle4442CardImpl instance;

    private Sle4442CardImpl() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Sle4442CardImpl getInstance() {
        if (instance == null) {
            instance = new Sle4442CardImpl();
        }
        return instance;
    }

    /**
     * A null keyValue throws when its length is read.
     */
    @Override
    public int auth(int verifyKey, byte[] keyValue, int timeout) {
        // The module's verify takes no timeout; it is handed the key's length.
        return Sle4442Util.auth(verifyKey, keyValue.length, keyValue);
    }

    @Override
    public boolean close() {
        return Sle4442Util.close() == 0;
    }

    @Override
    public int mmRead(int mainMemoryAddr, int addrLen, byte[] data) {
        return Sle4442Util.mmRead(mainMemoryAddr, addrLen, data);
    }

    @Override
    public int mmWrite(int mainMemoryAddr, byte[] writeData, int writeDataLen) {
        // The caller's writeDataLen is passed, not writeData.length, so the count Sle4442Util sees
        // can differ from the array size.
        return Sle4442Util.mmWrite(mainMemoryAddr, writeDataLen, writeData);
    }

    @Override
    public boolean open() {
        return Sle4442Util.open() == 0;
    }

    @Override
    public int pmRead(int protectionMemoryAddr, int addrLen, byte[] data) {
        return Sle4442Util.pmRead(protectionMemoryAddr, addrLen, data);
    }

    @Override
    public int pmWrite(int protectionMemoryAddr, byte[] writeData, int writeDataLen) {
        // Uses the same length-before-buffer order as mmWrite.
        return Sle4442Util.pmWrite(protectionMemoryAddr, writeDataLen, writeData);
    }

    @Override
    public int powerOff() {
        return Sle4442Util.powerOff();
    }

    @Override
    public int powerOn(byte[] rxRestet) {
        return Sle4442Util.powerOn(rxRestet);
    }

    @Override
    public int present() {
        return Sle4442Util.present();
    }

    @Override
    public int smRead(int securityMemoryAddr, int addrLen, byte[] data) {
        return Sle4442Util.smRead(securityMemoryAddr, addrLen, data);
    }

    @Override
    public int smWrite(int securityMemoryAddr, byte[] writeData, int writeDataLen) {
        // Uses the same length-before-buffer order as mmWrite.
        return Sle4442Util.smWrite(securityMemoryAddr, writeDataLen, writeData);
    }
}
