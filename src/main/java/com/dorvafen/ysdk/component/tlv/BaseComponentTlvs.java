/*
 * Hex-encodes the incoming tag bytes with HexUtil2 and returns whatever EmvUtilsOperate.getEmvData
 * yields for that hex string and the given length, so any ByteTransform caller can fetch EMV data
 * by tag. The Context passed to the constructor is not stored.
 */
package com.dorvafen.ysdk.component.tlv;

import android.content.Context;

import app.codec.ByteUtils;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.crypto.ByteTransform;
import com.dorvafen.ysdk.device.HexUtil2;
import com.dorvafen.ysdk.emv.EmvUtilsOperate;

public class BaseComponentTlvs extends ByteTransform {

    private static final String TAG = "BaseComponentTlvs";

    public BaseComponentTlvs(Context context) {
        Logger.debugLong(TAG, "BaseComponentTlvs");
    }

    @Override
    public byte[] transform(byte[] bufTLV, int tlvLen) {
        Logger.debugLong(TAG, "getTlvs tag:" + ByteUtils.toHexString(bufTLV));
        final String strTag = HexUtil2.toHexString(bufTLV);
        Logger.debugLong(TAG, "getTlvs strTag:" + strTag);
        return EmvUtilsOperate.getEmvData(strTag,tlvLen);
    }
}
