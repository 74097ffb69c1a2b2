/*
 * Describes one pinpad key-management request as a Parcelable that can cross process boundaries:
 * the kind of key, the operation to run on it, and the key slot index. Each of the two nested
 * enums carries a fixed integer code that toInt returns. Writing and reading must use the same
 * field order: index first, then key type, then operation.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class TDesKeyObj implements Parcelable {
    /**
     * 密钥类型
     */
    public enum KeyTypeEnum {
        DES_WK_PIN(1),
        DES_WK_MAC(2),
        DES_WK_TD(3),
        DES_MAIN_KEY(4),
        DES_TRANS_KEY(5),
        DES_AP_KEY(6),
        AES_AP_KEY(7);
        /**
         * Code given to each constant's constructor, running from 1 for DES_WK_PIN up to 7 for
         * AES_AP_KEY.
         */
        private int keyType;

        KeyTypeEnum(int type) {
            keyType = type;
        }

        public int toInt() {
            return keyType;
        }
    }

    public enum OperEnum {
        EXITS_KEY(1),
        DELETE_KEY(2);
        /**
         * Code returned by toInt: 1 for EXITS_KEY and 2 for DELETE_KEY.
         */
        private int oper;

        OperEnum(int oper) {
            this.oper = oper;
        }

        public int toInt() {
            return oper;
        }
    }

    private KeyTypeEnum keyTypeEnum;
    private OperEnum operEnum;
    private int keyIndex;

    public TDesKeyObj(KeyTypeEnum keyTypeEnum, OperEnum operEnum, int keyIndex) {
        this.keyTypeEnum = keyTypeEnum;
        this.operEnum = operEnum;
        this.keyIndex = keyIndex;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, so the enum casts hold only
     * while both sides keep that order.
     */
    protected TDesKeyObj(Parcel in) {
        keyIndex = in.readInt();
        keyTypeEnum = (KeyTypeEnum) in.readValue(KeyTypeEnum.class.getClassLoader());
        operEnum = (OperEnum) in.readValue(OperEnum.class.getClassLoader());
    }

    public static final Creator<TDesKeyObj> CREATOR = new Creator<TDesKeyObj>() {
        @Override
        public TDesKeyObj createFromParcel(Parcel in) {
            return new TDesKeyObj(in);
        }

        @Override
        public TDesKeyObj[] newArray(int size) {
            return new TDesKeyObj[size];
        }
    };

    public KeyTypeEnum getKeyTypeEnum() {
        return keyTypeEnum;
    }

    public void setKeyTypeEnum(KeyTypeEnum keyTypeEnum) {
        this.keyTypeEnum = keyTypeEnum;
    }

    public OperEnum getOperEnum() {
        return operEnum;
    }

    public void setOperEnum(OperEnum operEnum) {
        this.operEnum = operEnum;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyIndex);
        // Enum fields go through writeValue, which stores them as Serializable values; a null
        // field is written as null and read back as null.
        dest.writeValue(keyTypeEnum);
        dest.writeValue(operEnum);
    }
}
