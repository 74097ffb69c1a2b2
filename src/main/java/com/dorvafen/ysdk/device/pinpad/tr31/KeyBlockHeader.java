/*
 * Parses a key block header string by fixed character positions into its length and enum fields.
 * toString rebuilds a header from those fields with a recomputed total length. The fields are read
 * only by toString, so a header that failed to parse produces null from toString rather than a
 * partial string.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import android.os.Build;
import android.util.Log;

import at.favre.lib.bytes.Bytes;

public class KeyBlockHeader {
    // 密钥块版本
    private KeyblockType keyblockType;
    // 密钥块长度（字符）
    private int keyBlockLength;
    //密钥种类
    private KeyUsage keyUsage;
    //算法类型
    private Algorithm algorithm;
    //所用模式
    private KeyUseFor keyUseFor ;
    //密钥版本
    private String keyVersion;
    //可导出(TR-31)
    private Export export;
    //可选块
    private OptionalBlocksLen optionalBlocksLen;

    public KeyBlockHeader(String header) {
        try {
            Log.d("tr31Header", "header: " + header);
            // Characters 1–4 are read as a decimal length, for example "D0112…" gives 112. This is
            // set before the version check, so it holds even on older Android releases.
            int substring = Integer.parseInt(header.substring(1, 5));
            Log.d("tr31Header", "keyBlockLength: " + substring);
            this.keyBlockLength = substring;
            // On releases before API 24 only the length is filled, and every enum field stays
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // get() throws when an id is unknown; the catch below then leaves this and all
                // later fields null.
                keyblockType = KeyblockType.fromId(header.substring(0, 1)).get();
                keyUsage = KeyUsage.fromId(header.substring(5, 7)).get();   //密钥种类
                algorithm = Algorithm.fromId(header.substring(7, 8)).get(); //算法类型
                keyUseFor = KeyUseFor.fromId(header.substring(8, 9)).get(); //所用模式
                keyVersion = header.substring(9, 11);                       //密钥版本
                export = Export.fromId(header.substring(11, 12)).get();        //可导出(TR-31)
                String id = header.substring(12, 14);
                String id1 = header.substring(14, 16);
                OptionalBlocks optionalBlocks = OptionalBlocks.fromOptionId(header.substring(16, 18)).get();//可选块
                optionalBlocksLen = OptionalBlocksLen.fromLen(header.substring(18, 20)).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Read only by toString.
     */
    private String getKeyVersion() {
        return keyVersion;
    }

    public KeyblockType getKeyblockType() {
        return keyblockType;
    }

    public OptionalBlocksLen getOptionalBlocksLen() {
        return optionalBlocksLen;
    }

    /**
     * Stores twice the byte count, as hex characters: 16 bytes give 32.
     */
    public void setKeyBlockLength(Bytes decrypt) {
        this.keyBlockLength = decrypt.length() * 2;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        //密钥块总长度
        switch (getKeyblockType()) {
            case _0_THALES_DES:
            case _A_KEY_VARIANT_BINDING:
            case _C_TDEA_KEY_VARIANT_BINDING:
                i = 4 * 4 + keyBlockLength + 4 * 2;

                break;
            case _1_THALES_AES:
            case _B_TDEA_KEY_DERIVATION_BINDING:
                i = 4 * 4 + (keyBlockLength + 4 * 4);

                break;
            case _D_AES_KEY_DERIVATION:
                i = 4 * 4 + keyBlockLength + 4 * 8;
                break;
        }
        try {
            // Fields are written in the same order as they are parsed. The two "00" fill positions
            // 12–15, so parsed optional blocks are never written back. A null field throws here,
            // and the method returns null.
            stringBuilder.append(getKeyblockType().getId())//密钥块版本
                    .append(LeftPadder.leftPad(String.valueOf(i), 4, '0'))  //密钥长度（字符）
                    .append(keyUsage.getId())//密钥种类
                    .append(algorithm.getAlgorithm()) //算法类型
                    .append(keyUseFor.getId())//所用模式
                    .append(getKeyVersion())//密钥版本
                    .append(export.getId()) //可导出(TR-31)
                    .append("00")
                    .append("00");
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
