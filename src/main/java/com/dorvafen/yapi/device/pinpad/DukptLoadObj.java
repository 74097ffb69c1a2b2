/*
 * Packages the inputs for loading one DUKPT key: the key and KSN as hex strings, a type saying how
 * the key is wrapped, and the target slot. The object has no setters once built and travels by
 * parcel. The strings go first, then the two enums through writeValue, and the protected
 * constructor reads them back in the same order.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable request to load a DUKPT initial key (hex) with its KSN (hex) into one DUKPT key slot.
 * The key type says whether the key is plain or wrapped and how.
 */
public class DukptLoadObj implements Parcelable {
    /**
     * Kept exactly as given; no length or hex-digit check happens here.
     */
    private String key;
    private String ksn;
    private DukptKeyTypeEnum keyType;
    private DukptKeyIndexEnum keyIndex;

    public DukptLoadObj(String key, String ksn, DukptKeyTypeEnum keyType, DukptKeyIndexEnum keyIndex) {
        this.key = key;
        this.ksn = ksn;
        this.keyType = keyType;
        this.keyIndex = keyIndex;
    }

    protected DukptLoadObj(Parcel in) {
        key = in.readString();
        ksn = in.readString();
        // readValue needs the enum's class loader to resolve the type on the receiving side. A
        // null written by writeValue comes back as null.
        keyType = (DukptKeyTypeEnum) in.readValue(DukptKeyTypeEnum.class.getClassLoader());
        keyIndex = (DukptKeyIndexEnum) in.readValue(DukptKeyIndexEnum.class.getClassLoader());
    }

    public static final Creator<DukptLoadObj> CREATOR = new Creator<DukptLoadObj>() {
        @Override
        public DukptLoadObj createFromParcel(Parcel in) {
            return new DukptLoadObj(in);
        }

        @Override
        public DukptLoadObj[] newArray(int size) {
            return new DukptLoadObj[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getKsn() {
        return ksn;
    }

    public DukptKeyTypeEnum getKeyType() {
        return keyType;
    }

    public DukptKeyIndexEnum getKeyIndex() {
        return keyIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(ksn);
        // writeValue stores an enum as a Serializable, which is matched by constant name. Renaming
        // a constant breaks parcels with a side that still has the old name; reordering does not.
        dest.writeValue(keyType);
        dest.writeValue(keyIndex);
    }

    /**
     * How the DUKPT key arrives: BDK or IPEK, in plain or wrapped under the KEK, a master key or
     * a TR-31 key block.
     */
    public enum DukptKeyTypeEnum {
        DUKPT_BDK_PLAINTEXT,
        DUKPT_BDK_ENC_KEK,
        DUKPT_BDK_ENC_MAK,
        DUKPT_IPEK_PLAINTEXT,
        DUKPT_IPEK_ENC_KEK,
        DUKPT_IPEK_ENC_MAK,
        DUKPT_IPEK_TR31
    }

    /**
     * KEY_INDEX_n carries code n, 0 to 99, declared in index order (values()[n] is KEY_INDEX_n).
     */
    public enum DukptKeyIndexEnum {
        /**
         * Codes are written in hex: KEY_INDEX_10 carries 0x0A and KEY_INDEX_99 carries 0x63, so
         * toInt gives the decimal number in the name.
         */
        KEY_INDEX_0(0x00), KEY_INDEX_1(0x01), KEY_INDEX_2(0x02), KEY_INDEX_3(0x03), KEY_INDEX_4(0x04),
        KEY_INDEX_5(0x05), KEY_INDEX_6(0x06), KEY_INDEX_7(0x07), KEY_INDEX_8(0x08), KEY_INDEX_9(0x09),
        KEY_INDEX_10(0x0A), KEY_INDEX_11(0x0B), KEY_INDEX_12(0x0C), KEY_INDEX_13(0x0D), KEY_INDEX_14(0x0E),
        KEY_INDEX_15(0x0F), KEY_INDEX_16(0x10), KEY_INDEX_17(0x11), KEY_INDEX_18(0x12), KEY_INDEX_19(0x13),
        KEY_INDEX_20(0x14), KEY_INDEX_21(0x15), KEY_INDEX_22(0x16), KEY_INDEX_23(0x17), KEY_INDEX_24(0x18),
        KEY_INDEX_25(0x19), KEY_INDEX_26(0x1A), KEY_INDEX_27(0x1B), KEY_INDEX_28(0x1C), KEY_INDEX_29(0x1D),
        KEY_INDEX_30(0x1E), KEY_INDEX_31(0x1F), KEY_INDEX_32(0x20), KEY_INDEX_33(0x21), KEY_INDEX_34(0x22),
        KEY_INDEX_35(0x23), KEY_INDEX_36(0x24), KEY_INDEX_37(0x25), KEY_INDEX_38(0x26), KEY_INDEX_39(0x27),
        KEY_INDEX_40(0x28), KEY_INDEX_41(0x29), KEY_INDEX_42(0x2A), KEY_INDEX_43(0x2B), KEY_INDEX_44(0x2C),
        KEY_INDEX_45(0x2D), KEY_INDEX_46(0x2E), KEY_INDEX_47(0x2F), KEY_INDEX_48(0x30), KEY_INDEX_49(0x31),
        KEY_INDEX_50(0x32), KEY_INDEX_51(0x33), KEY_INDEX_52(0x34), KEY_INDEX_53(0x35), KEY_INDEX_54(0x36),
        KEY_INDEX_55(0x37), KEY_INDEX_56(0x38), KEY_INDEX_57(0x39), KEY_INDEX_58(0x3A), KEY_INDEX_59(0x3B),
        KEY_INDEX_60(0x3C), KEY_INDEX_61(0x3D), KEY_INDEX_62(0x3E), KEY_INDEX_63(0x3F), KEY_INDEX_64(0x40),
        KEY_INDEX_65(0x41), KEY_INDEX_66(0x42), KEY_INDEX_67(0x43), KEY_INDEX_68(0x44), KEY_INDEX_69(0x45),
        KEY_INDEX_70(0x46), KEY_INDEX_71(0x47), KEY_INDEX_72(0x48), KEY_INDEX_73(0x49), KEY_INDEX_74(0x4A),
        KEY_INDEX_75(0x4B), KEY_INDEX_76(0x4C), KEY_INDEX_77(0x4D), KEY_INDEX_78(0x4E), KEY_INDEX_79(0x4F),
        KEY_INDEX_80(0x50), KEY_INDEX_81(0x51), KEY_INDEX_82(0x52), KEY_INDEX_83(0x53), KEY_INDEX_84(0x54),
        KEY_INDEX_85(0x55), KEY_INDEX_86(0x56), KEY_INDEX_87(0x57), KEY_INDEX_88(0x58), KEY_INDEX_89(0x59),
        KEY_INDEX_90(0x5A), KEY_INDEX_91(0x5B), KEY_INDEX_92(0x5C), KEY_INDEX_93(0x5D), KEY_INDEX_94(0x5E),
        KEY_INDEX_95(0x5F), KEY_INDEX_96(0x60), KEY_INDEX_97(0x61), KEY_INDEX_98(0x62), KEY_INDEX_99(0x63);

        private int keyIndex;

        DukptKeyIndexEnum(int keyIndex) {
            this.keyIndex = keyIndex;
        }

        /**
         * Returns the stored slot code, not the ordinal, although the two are equal for every
         * constant here.
         */
        public int toInt() {
            return keyIndex;
        }
    }
}
