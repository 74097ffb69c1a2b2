/*
 * Exposes NTAG215 card operations through one lazily created binder stub, passing each call
 * straight to MfulCardUtilC. open and close turn a zero native status into true and anything else
 * into false. The other methods return the native int unchanged.
 */
package com.dorvafen.ysdk.d.ntag215;

import com.dorvafen.yapi.card.ntag215.INTAG215Card;
import com.dorvafen.ysdk.device.MfulCardUtilC;

public class Ntag215CardImpl extends INTAG215Card.Stub {
    private static Ntag215CardImpl instance;

    private Ntag215CardImpl() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Ntag215CardImpl getInstance() {
        if (instance == null) {
            instance = new Ntag215CardImpl();
        }
        return instance;
    }

    @Override
    public int auth(byte[] key, byte[] data) {
        return MfulCardUtilC.authenticate(key, data);
    }

    @Override
    public boolean close() {
        return MfulCardUtilC.close() == 0;
    }

    @Override
    public int compatibleWrite(int numOfPage, byte[] data, int dataLen) {
        return MfulCardUtilC.compatibleWrite(numOfPage, data, dataLen);
    }

    @Override
    public int fastRead(int startNumOfPage, int endNumOfPage, byte[] data) {
        // Turns the inclusive page range into a page count. For example, pages 4 to 7 give 7 - 4 +
        // 1 = 4 pages read from page 4.
        return MfulCardUtilC.fastReadPages(startNumOfPage, endNumOfPage - startNumOfPage + 1, data);
    }

    @Override
    public byte[] getVersion() {
        // An eight-byte buffer for the version reply. The native call's status is not checked, so
        // the buffer is returned either way.
        byte[] data = new byte[8];
        MfulCardUtilC.getVersion(data);
        return data;
    }

    @Override
    public boolean open() {
        return MfulCardUtilC.open() == 0;
    }

    @Override
    public int read(int numOfPage, byte[] data) {
        return MfulCardUtilC.readPages(numOfPage, data);
    }

    @Override
    public int readCount(int numOfCount, byte[] data) {
        return MfulCardUtilC.readCount(numOfCount, data);
    }

    @Override
    public int readSign(byte[] data) {
        return MfulCardUtilC.readSignature(data);
    }

    @Override
    public int write(int numOfPage, byte[] data) {
        return MfulCardUtilC.writePage(numOfPage, data);
    }
}
