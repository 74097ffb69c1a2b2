/*
 * Parcelable request for one cipher operation in a DES, AES or SM4 mode. It holds the data and a
 * key, which is addressed either by a key type with index slots or given directly as raw bytes.
 * Each public constructor fills one of these two forms and leaves the other null. A Bundle carries
 * optional extras, and the nested enums supply their integer codes through toInt. Parceling writes
 * and reads all seven fields in one fixed order.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DesCalcObj implements Parcelable {
    /**
     * 密钥索引
     */
    private int[] keyIndex;
    /**
     * 密钥类型
     */
    private KeyTypeEnum keyTypeEnum;
    /**
     * 加解密模式
     */
    private DesModeEnum desModeEnum;
    /**
     * 数据
     */
    private byte[] data;
    /**
     * 数据长度
     */
    private int dataLength;
    /**
     * bundle
     */
    private Bundle bundle;

    /**
     * Raw key bytes. They come from the first constructor, setDesKey or unparceling, and are null
     * when the key is addressed by type and index.
     */
    private byte[] desKey;        // des key

    public static final String KEY_KIN = "KIN";
    public static final String KEY_TRANSFORMATION = "transformation";
    public static final String KEY_IV_PARAMETER_SPEC = "iv_parameter_spec";

    /**
     * JCA Cipher transformation strings for triple DES in CBC mode, with PKCS#5 padding or with
     * none; with no padding, the input must be a multiple of the 8-byte block.
     */
    public static final String VALUE_CBC_PKCS = "DESede/CBC/PKCS5Padding";
    public static final String VALUE_CBC = "DESede/CBC/NoPadding";

    /**
     * For a caller-held key: keyTypeEnum and keyIndex stay null and dataLength stays 0.
     */
    public DesCalcObj(DesModeEnum desModeEnum, byte[] data, byte[] desKey) {
        this.desModeEnum = desModeEnum;
        this.data = data;
        this.desKey = desKey;
    }

    /**
     * For a stored key; dataLength is kept apart from data.length, and nothing here checks one
     * against the other.
     */
    public DesCalcObj(KeyTypeEnum keyTypeEnum, DesModeEnum desModeEnum, int[] keyIndex, byte[] data, int dataLength) {
        this.keyTypeEnum = keyTypeEnum;
        this.desModeEnum = desModeEnum;
        this.keyIndex = keyIndex;
        this.data = data;
        this.dataLength = dataLength;
    }

    /**
     * Mirrors the writeToParcel order; readValue returns the enum that writeValue stored, or null
     * if the field was null.
     */
    protected DesCalcObj(Parcel in) {
        keyIndex = in.createIntArray();
        keyTypeEnum = (KeyTypeEnum) in.readValue(KeyTypeEnum.class.getClassLoader());
        desModeEnum = (DesModeEnum) in.readValue(DesModeEnum.class.getClassLoader());
        data = in.createByteArray();
        dataLength = in.readInt();
        bundle = in.readBundle();
        desKey = in.createByteArray();
    }

    public static final Creator<DesCalcObj> CREATOR = new Creator<DesCalcObj>() {
        @Override
        public DesCalcObj createFromParcel(Parcel in) {
            return new DesCalcObj(in);
        }

        @Override
        public DesCalcObj[] newArray(int size) {
            return new DesCalcObj[size];
        }
    };

    public Bundle getBundle() {
        return bundle;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return dataLength;
    }

    public byte[] getDesKey() {
        return desKey;
    }

    public DesModeEnum getDesModeEnum() {
        return desModeEnum;
    }

    public int[] getKeyIndex() {
        return keyIndex;
    }

    public KeyTypeEnum getKeyTypeEnum() {
        return keyTypeEnum;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setDesKey(byte[] desKey) {
        this.desKey = desKey;
    }

    public void setDesModeEnum(DesModeEnum desModeEnum) {
        this.desModeEnum = desModeEnum;
    }

    public void setKeyIndex(int[] keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyTypeEnum(KeyTypeEnum keyTypeEnum) {
        this.keyTypeEnum = keyTypeEnum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order keyIndex, keyTypeEnum, desModeEnum, data, dataLength, bundle, desKey must
        // match the Parcel constructor.
        dest.writeIntArray(keyIndex);
        dest.writeValue(keyTypeEnum);
        dest.writeValue(desModeEnum);
        dest.writeByteArray(data);
        dest.writeInt(dataLength);
        dest.writeBundle(bundle);
        dest.writeByteArray(desKey);
    }


    /**
     * Codes 0x01..0x07, each one more than the ordinal; toInt returns the code, so AES_AP_KEY
     * gives 7.
     */
    public enum KeyTypeEnum {
        //pin密钥
        DES_WK_PIN(0x01),

        //mac密钥
        DES_WK_MAC(0x02),

        //磁道密钥
        DES_WK_TD(0x03),

        //主密钥
        DES_MAIN_KEY(0x04),

        DES_TRANS_KEY(0x05),

        //ap密钥
        DES_AP_KEY(0x06),

        AES_AP_KEY(0x07);

        private int keyType;

        KeyTypeEnum(int keyType) {
            this.keyType = keyType;
        }

        public int toInt() {
            return keyType;
        }
    }

    /**
     * Codes 0x01..0x08 for DES, AES and SM4 operations; these differ from DesMode, where encrypt
     * is 0 and decrypt is 1.
     */
    public enum DesModeEnum {
        //加密
        ENCRYPT(0x01),

        //解密
        DECRYPT(0x02),

        AES_ENCRYPT(0x03),
        AES_DECRYPT(0x04),
        AES_CMAC(0x05),
        AES_HMAC(0x06),
        ENCRYPT_SM4(0x07),
        DECRYPT_SM4(0x08);

        private int desMode;

        DesModeEnum(int desMode) {
            this.desMode = desMode;
        }

        public int toInt() {
            return desMode;
        }
    }
}
