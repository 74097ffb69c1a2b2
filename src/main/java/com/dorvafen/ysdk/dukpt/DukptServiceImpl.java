/*
 * Exposes DUKPT key operations through the IDukpt binder stub as a lazily created singleton. Each
 * call logs its arguments and then hands them to DukptUtil. dukptCompute first settles the IV,
 * dukptLoad and getCurrentKsn pass straight through, and increaseKsn turns the string from
 * DukptUtil.fetchKsn into a status code.
 */
package com.dorvafen.ysdk.dukpt;

import android.annotation.SuppressLint;
import android.util.Log;

import app.codec.ByteUtils;

import com.dorvafen.yapi.device.dukpt.IDukpt;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.DukptUtil;

public class DukptServiceImpl extends IDukpt.Stub {
    private static DukptServiceImpl instance;

    private DukptServiceImpl() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the private
     * constructor makes this the only way to get one.
     */
    public synchronized static DukptServiceImpl getInstance() {
        if (instance == null) {
            instance = new DukptServiceImpl();
        }

        return instance;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public byte[] dukptCompute(int id, int algorithm, int keyUsage,
                               int encType, int paddingType, byte[] xferData, byte[] ic)
            {
        Logger.infoString("IDukptImpl","------dukptCompute------");
        // A null xferData is logged as length 0 instead of being dereferenced.
        Logger.infoString("IDukptImpl", String.format("index:%d, keyType:%d, keyUsage:%d, mode:%d, fillingMode:%d, dataLen:%d",
                id, algorithm, keyUsage, encType, paddingType, xferData == null ? 0 : xferData.length));
        // A missing IV defaults to 16 zero bytes
        if (ic == null) {
            ic = new byte[16];
        }
        // Any IV that is not exactly 16 bytes, for example an 8-byte one, makes the call return
        // null before DukptUtil runs. A null IV has already become 16 bytes by this point.
        if (ic.length != 16) {
            Log.e("IDukptImpl", "iv null is error");
            return null;
        }
        return DukptUtil.dukptCompute(id, algorithm, keyUsage, encType, paddingType, xferData, ic);
    }

    @Override
    public int dukptLoad(int id, String trustData, String ksn,
                         int algorithm, int keyIndex)  {
        Logger.infoString("IDukptImpl","------dukptLoad------");
        Logger.infoString("IDukptImpl", String.format("index:%d, ksn:%s, mode:%d, keyType:%d",
                id, ksn, algorithm, keyIndex));

        return DukptUtil.dukptLoad(id,trustData,ksn,algorithm,keyIndex);
    }

    @Override
    public String getCurrentKsn(int id)  {
        Logger.infoString("IDukptImpl","------getCurrentKsn------");
        Logger.infoString("IDukptImpl","index: " + id);
        return DukptUtil.getKsn(id);
    }

    @Override
    public int increaseKsn(int id)  {
        Logger.infoString("IDukptImpl","------increaseKsn------");
        Logger.infoString("IDukptImpl","index: " + id);
        String ksn = DukptUtil.fetchKsn(id);
        Logger.infoString("IDukptImpl","ksn: " + ksn);
        // Returns 0 when fetchKsn returned a KSN string and -1 when it returned null; the KSN
        // itself is only logged.
        return ksn != null ? 0 : -1;
    }
}
