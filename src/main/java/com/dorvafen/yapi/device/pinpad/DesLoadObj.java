/*
 * Parcelable request to load one key: the key bytes, its index slots, a load type from the nested
 * enum and an optional extension Bundle. The nested KeyTypeEnum is a separate type from
 * DesCalcObj.KeyTypeEnum in the same package, so code that uses both must qualify them.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DesLoadObj implements Parcelable {
    /**
     * 密钥索引
     */
    private int[] keyIndex;
    /**
     * 密钥类型
     */
    private KeyTypeEnum keyTypeEnum;
    /**
     * 密钥
     */
    private byte[] key;
    /**
     * 扩展
     */
    private Bundle data;

    /**
     * The extension Bundle stays null; set it with setData when extras are needed.
     */
    public DesLoadObj(KeyTypeEnum keyTypeEnum, int[] keyIndex, byte[] key) {
        this.keyTypeEnum = keyTypeEnum;
        this.keyIndex = keyIndex;
        this.key = key;
    }

    protected DesLoadObj(Parcel in) {
        keyIndex = in.createIntArray();
        keyTypeEnum = (KeyTypeEnum) in.readValue(KeyTypeEnum.class.getClassLoader());
        key = in.createByteArray();
        data = in.readBundle();
    }

    public static final Creator<DesLoadObj> CREATOR = new Creator<DesLoadObj>() {
        @Override
        public DesLoadObj createFromParcel(Parcel in) {
            return new DesLoadObj(in);
        }

        @Override
        public DesLoadObj[] newArray(int size) {
            return new DesLoadObj[size];
        }
    };

    /**
     * Returns the extension Bundle; the key bytes come from getKey.
     */
    public Bundle getData() {
        return data;
    }

    public byte[] getKey() {
        return key;
    }

    public int[] getKeyIndex() {
        return keyIndex;
    }

    public KeyTypeEnum getKeyTypeEnum() {
        return keyTypeEnum;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void setKey(byte[] key) {
        this.key = key;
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
        // Write order is keyIndex, keyTypeEnum, key, data; the Parcel constructor reads in this
        // same order, so change both together.
        dest.writeIntArray(keyIndex);
        dest.writeValue(keyTypeEnum);
        dest.writeByteArray(key);
        dest.writeBundle(data);
    }


    /**
     * Codes 0x01..0x04, each one more than the ordinal; for example, AES_AP_PLAINTEXT has ordinal
     * 3 and toInt 4.
     */
    public enum KeyTypeEnum {
        //ap密钥 明文
        DES_AP_PLAINTEXT(0x01),

        DES_AP_ENC_KEY(0x02),

        DES_AP_ENC_MAK(0x03),

        AES_AP_PLAINTEXT(0x04);
        private int keyType;

        KeyTypeEnum(int keyType) {
            this.keyType = keyType;
        }

        public int toInt() {
            return keyType;
        }
    }
}
