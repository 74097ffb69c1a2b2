/*
 * Singleton IMFULCCard binder stub whose methods each forward straight to the matching static
 * MfulCardUtilB call. open and close turn a helper status of 0 into true and anything else into
 * false. Every other method returns the helper's int result unchanged; auth1 calls
 * startAuthentication and auth2 calls completeAuthentication.
 */
package com.dorvafen.ysdk.mfulc;

import com.dorvafen.yapi.card.mfulc.IMFULCCard;
import com.dorvafen.ysdk.device.MfulCardUtilB;

public class MfulcCardService extends IMFULCCard.Stub {
    private static MfulcCardService mfulcInstance;
    private MfulcCardService() {
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls share it.
     */
    public static synchronized MfulcCardService getInstance() {
        if (mfulcInstance == null) {
            mfulcInstance = new MfulcCardService();
        }
        return mfulcInstance;
    }

    @Override
    public boolean open() {
        return MfulCardUtilB.open() == 0;
    }

    @Override
    public boolean close() {
        return MfulCardUtilB.close() == 0;
    }

    @Override
    public int auth1(byte[] key) {
        return MfulCardUtilB.startAuthentication(key);
    }

    @Override
    public int auth2(byte[] key, byte[] rndB) {
        return MfulCardUtilB.completeAuthentication(key, rndB);
    }

    @Override
    public int read(int block, byte[] out) {
        return MfulCardUtilB.readPages(block, out);
    }

    @Override
    public int write(int block, byte[] data) {
        return MfulCardUtilB.writePage(block, data);
    }

    @Override
    public int writeCompatible(int block, byte[] data, int len) {
        return MfulCardUtilB.compatibleWrite(block, data, len);
    }
}
