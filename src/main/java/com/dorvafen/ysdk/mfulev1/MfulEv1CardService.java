/*
 * Singleton IMFULEv1Card binder stub forwarding each call to a static MfulEv1CardUtil method. Most
 * methods pass their arguments and int results through unchanged. open and close collapse the
 * helper's status into a boolean, with 0 meaning true. getVersion allocates its own 8-byte buffer,
 * and fastRead turns an inclusive page range into a start and a count.
 */
package com.dorvafen.ysdk.mfulev1;

import com.dorvafen.yapi.card.mfulev1.IMFULEv1Card;
import com.dorvafen.ysdk.device.MfulEv1CardUtil;

public class MfulEv1CardService extends IMFULEv1Card.Stub {
    private static MfulEv1CardService mfulEv1Instance;
    private MfulEv1CardService() {
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls share it.
     */
    public static synchronized MfulEv1CardService getInstance() {
        if (mfulEv1Instance == null) {
            mfulEv1Instance = new MfulEv1CardService();
        }
        return mfulEv1Instance;
    }

    @Override
    public int vcsl(byte[] key, byte[] rnd, byte[] block) {
        return MfulEv1CardUtil.vcsl(key, rnd, block);
    }

    @Override
    public int auth(byte[] key, byte[] rnd) {
        return MfulEv1CardUtil.authenticate(key, rnd);
    }

    @Override
    public int fastRead(int block, int endBlock, byte[] out) {
        // The range is inclusive: block 4 to endBlock 7 gives a count of 7 - 4 + 1 = 4 pages;
        // endBlock below block yields a count of zero or less, which is passed on as is.
        return MfulEv1CardUtil.fastReadPages(block, endBlock - block + 1, out);
    }

    @Override
    public int read(int block, byte[] out) {
        return MfulEv1CardUtil.readPages(block, out);
    }

    @Override
    public int readSign(byte[] signature) {
        return MfulEv1CardUtil.readSignature(signature);
    }

    @Override
    public int detectTear(int block, byte[] data) {
        return MfulEv1CardUtil.checkTearing(block, data);
    }

    @Override
    public byte[] getVersion() {
        // The 8-byte buffer is returned whatever status MfulEv1CardUtil.getVersion gives, since
        // that status is not checked.
        byte[] dataEv1 = new byte[8];
        MfulEv1CardUtil.getVersion(dataEv1);
        return dataEv1;
    }

    /**
     * true only when MfulEv1CardUtil.open returns 0; close likewise treats a MfulEv1CardUtil.close
     * result of 0 as success.
     */
    @Override
    public boolean open() {
        return MfulEv1CardUtil.open() == 0 ? true : false;
    }

    @Override
    public int write(int block, byte[] data) {
        return MfulEv1CardUtil.writePage(block, data);
    }

    @Override
    public int increaseCount(byte[] key, byte[] data) {
        return MfulEv1CardUtil.increaseCount(key, data);
    }

    @Override
    public int readCount(int block, byte[] data) {
        return MfulEv1CardUtil.readCount(block, data);
    }

    @Override
    public int compatibleWrite(int block, byte[] value, int key) {
        return MfulEv1CardUtil.compatibleWrite(block, value, key);
    }

    @Override
    public boolean close() {
        return MfulEv1CardUtil.close() == 0;
    }
}
