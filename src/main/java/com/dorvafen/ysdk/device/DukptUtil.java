/*
 * Drives DUKPT key work on the device through MFManager.tlvCmd: loading a key with its KSN,
 * encrypting or decrypting data, and reading a KSN back. Each method packs its arguments into a
 * byte buffer. dukptCompute and dukptLoad treat a little-endian zero in the first four reply bytes
 * as success. fetchKsn reads a length from the first reply byte and the KSN from offset 4. The
 * cache is keyed by "KSN" plus the index, and getKsn reads it without contacting the device.
 */
package com.dorvafen.ysdk.device;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import dorvafen.hardware.MFManager;

/**
 * Wraps device commands 20C6, 20C0 and 20C2; loaded and fetched KSNs are cached in memory per key index.
 */
public class DukptUtil {

    /**
     * Static, so entries last for the life of the process and are shared by all callers.
     */
    private static Map<String, String> ksnCache = new HashMap<>();
    /**
     * A separate MFManager instance from HardwareCommand.reader.
     */
    public static MFManager device = new MFManager();

    /**
     * dukpt数据与明文互转
     *
     * @param keyindex   密钥索引(0 ~ 9)
     * @param method     类型(0:数据->明文, 1:明文->数据)
     * @param mode       模式(0:加密, 1:解密)
     * @param datainlen  源数据类型(当 method=0 时有效, 0:原文, 1:密文)
     * @param dataoutlen 明文数据类型(当 method=1 时有效, 0:原文, 1:密文)
     * @param datain     源数据
     * @param iv         IV向量(当 method=0 且 mode=1 时有效)
     */
    public static byte[] dukptCompute(int keyindex, int method, int mode, int datainlen, int dataoutlen,
                            byte[] datain, byte[] iv) {

        // The result is copied from offset 4 for datain.length bytes. A reply of the same size as
        // the input data is therefore assumed.
        byte[] out = new byte[999];
        // Hex-encoding and halving yields iv.length + datain.length, e.g. an 8-byte iv and 16
        // bytes of data give 24.
        int nlen = (ByteUtils.toHexString(iv).length() + ByteUtils.toHexString(datain).length()) / 2;

        // Header layout: byte 0 is the key index, byte 1 the method, bytes 2 to 5 the mode as a
        // little-endian int (mode 1 is 01 00 00 00), byte 6 datainlen and byte 7 dataoutlen. The
        // iv and then the data follow from byte 8.
        byte[] in = new byte[8 + nlen];
        in[0] = (byte) keyindex;
        in[1] = (byte) method;

        System.arraycopy(ByteUtils.intToLittleEndianBytes(mode), 0, in, 2, 4);
        in[6] = (byte) datainlen;
        in[7] = (byte) dataoutlen;

        System.arraycopy(ByteUtils.concatBytes(iv, datain), 0, in, 8, nlen);

        Log.d("DukptUtil", "dukptCompute cmd :" + ByteUtils.toHexString(in));
        device.tlvCmd(out, "20C6", in, in.length);
        Log.d("DukptUtil", "dukptCompute ret:" + BytesUtil.bytesToIntLittleEndian(BytesUtil.copyRange(out, 0, 4), 0));

        // Any non-zero status returns null, so callers cannot see the device's error code.
        if (BytesUtil.bytesToIntLittleEndian(BytesUtil.copyRange(out, 0, 4), 0) == 0) {
            Log.d("DukptUtil", "dukptCompute success");
            return BytesUtil.copyRange(out, 4, datain.length);
        }else{
            return null;
        }
    }

    /**
     * 灌注tdk
     *
     * @param keyindex 密钥索引(0 ~ 9)
     * @param keydata  密钥
     * @param ksn      ksn
     * @param mode     模式(0:密文发送, 1:明文发送)
     * @return 0：成功，其他：失败
     */
    public static int dukptLoad(int keyindex, String keydata, String ksn, int mode, int tr31) {
        Log.d("DukptUtil", "dukptLoad index: " + keyindex);
        Log.d("DukptUtil", "dukptLoad key: ******");
        Log.d("DukptUtil", "dukptLoad ksn: " + ksn);
        Log.d("DukptUtil", "dukptLoad mode: " + mode);

        // An empty key or KSN fails with -1 before any device call.
        if (TextUtils.isEmpty(keydata) || TextUtils.isEmpty(ksn)) {
            Log.e("DukptUtil", "Key or ksn error!");
            return -1;
        }

        // Widens the KSN to 24 hex characters and the key to 64 by padString with '0'. At exactly
        // those lengths nlen is 44 and the command is 47 bytes.
        ksn = BytesUtil.padString(ksn, "0", 24, 1);
        keydata = BytesUtil.padString(keydata, "0", 64, 1);

        int nlen = (ksn.length() + keydata.length()) / 2;

        byte[] out = new byte[48];
        byte[] in = new byte[nlen + 3];

        in[0] = (byte) keyindex;
        in[1] = (byte) mode;
        in[2] = (byte) tr31; // 45 以TR31格式,46 以密文格式

        System.arraycopy(ByteUtils.concatBytes(ByteUtils.hexStringToBytes(ksn), ByteUtils.hexStringToBytes(keydata)), 0, in, 3, nlen);

        Log.d("DukptUtil", "dukptLoad cmd len:" + in.length);
        int ret = device.tlvCmd(out, "20C0", in, in.length);
        Log.d("DukptUtil", "dukptLoad ret: " + (ret == 4 && BytesUtil.bytesToIntLittleEndian(out, 0) == 0 ? true : false));

        // Success needs a reply of exactly four bytes with status 0, so the method returns 0. The
        // padded KSN is cached. Any other outcome gives -3.
        if (ret == 4 && BytesUtil.bytesToIntLittleEndian(out, 0) == 0) {
            Log.d("DukptUtil", "dukptLoad load success");
            putKsn(keyindex, ksn);
            return BytesUtil.bytesToIntLittleEndian(out, 0);
        } else {
            return -3;
        }
    }

    /**
     * Returns null for an index that no load or fetch in this process has stored.
     */
    public static String getKsn(int index) {
        if (ksnCache == null) {
            return null;
        }

        return ksnCache.get("KSN" + index);
    }

    /**
     * Sends the index as the first of two bytes, the second left zero.
     */
    public static String fetchKsn(int index) {
        byte[] out = new byte[48];
        byte[] indatadata = new byte[2];
        indatadata[0] = (byte) index;

        if (device.tlvCmd(out, "20C2", indatadata, indatadata.length) > 0) {
            // The first reply byte is read as an unsigned length through hex, e.g. 0x0A becomes
            // "0a" and then 10.
            int len = Integer.parseInt(ByteUtils.toHexString(BytesUtil.copyRange(out, 0, 1)), 16);
            Log.d("DukptUtil", "len :" + len);

            byte[] ksn;
            // A zero length or an empty reply returns null and leaves the cache unchanged.
            if (len > 0) {
                ksn = BytesUtil.copyRange(out, 4, len);
                putKsn(index, ByteUtils.toHexString(ksn));
                return ByteUtils.toHexString(ksn);
            }
        }
        return null;
    }

    /**
     * Overwrites any earlier KSN for the same index.
     */
    public static void putKsn(int index, String ksn) {
        if (ksnCache == null) {
            return;
        }

        ksnCache.put("KSN" + index, ksn);
    }
}
