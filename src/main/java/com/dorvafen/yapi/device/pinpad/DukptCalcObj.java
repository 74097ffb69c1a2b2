/*
 * Parcelable request for one DUKPT operation: a data string plus four enum choices. These are the
 * key variant, ECB or CBC, encrypt or decrypt, and a key index from 0 to 99. The constructors
 * differ in which fields they fill: those without an index leave dukptKeyIndexEnum null, and the
 * no-arg one leaves every field null for the setters to fill. writeToParcel and the Parcel
 * constructor share one field order, and each enum exposes its numeric code through toInt.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class DukptCalcObj implements Parcelable {
    /**
     * 数据
     */
    private String data;
    /**
     * 密钥类型
     */
    private DukptTypeEnum dukptTypeEnum;
    /**
     * 使用算法
     */
    private DukptAlgEnum dukptAlgEnum;
    /**
     * 加解密
     */
    private DukptOperEnum dukptOperEnum;
    /**
     * dukpt 密钥索引
     */
    private DukptKeyIndexEnum dukptKeyIndexEnum;

    public interface Param {
        String DUKPT_KEY_INDEX = "dukpt_key_index";
    }

    public static final String DUKPT_KSN = "dukptKsn";

    public static final String DUKPT_DATA = "dukptData";

    /**
     * This is the only constructor that sets the key index; like the others, it takes the
     * operation before the algorithm.
     */
    public DukptCalcObj(DukptKeyIndexEnum dukptKeyIndexEnum, DukptTypeEnum dukptTypeEnum, DukptOperEnum dukptOperEnum, DukptAlgEnum dukptAlgEnum, String data) {
        this.dukptKeyIndexEnum = dukptKeyIndexEnum;
        this.dukptTypeEnum = dukptTypeEnum;
        this.dukptOperEnum = dukptOperEnum;
        this.dukptAlgEnum = dukptAlgEnum;
        this.data = data;
    }

    /**
     * Leaves data and dukptKeyIndexEnum null; set both before calling toString.
     */
    public DukptCalcObj(DukptTypeEnum dukptTypeEnum, DukptOperEnum dukptOperEnum, DukptAlgEnum dukptAlgEnum) {
        this.dukptTypeEnum = dukptTypeEnum;
        this.dukptOperEnum = dukptOperEnum;
        this.dukptAlgEnum = dukptAlgEnum;
    }

    /**
     * Same as the full constructor except for the key index, which stays null.
     */
    public DukptCalcObj(DukptTypeEnum dukptTypeEnum, DukptOperEnum dukptOperEnum, DukptAlgEnum dukptAlgEnum, String data) {
        this.dukptTypeEnum = dukptTypeEnum;
        this.dukptOperEnum = dukptOperEnum;
        this.dukptAlgEnum = dukptAlgEnum;
        this.data = data;
    }

    /**
     * Reads data, type, key index, algorithm, then operation, which is the write order and not the
     * field declaration order; readValue restores null for enums that were never set.
     */
    protected DukptCalcObj(Parcel in) {
        data = in.readString();

        dukptTypeEnum = (DukptTypeEnum) in.readValue(DukptTypeEnum.class.getClassLoader());
        dukptKeyIndexEnum = (DukptKeyIndexEnum) in.readValue(DukptKeyIndexEnum.class.getClassLoader());
        dukptAlgEnum = (DukptAlgEnum) in.readValue(DukptAlgEnum.class.getClassLoader());
        dukptOperEnum = (DukptOperEnum) in.readValue(DukptOperEnum.class.getClassLoader());

    }

    public static final Creator<DukptCalcObj> CREATOR = new Creator<DukptCalcObj>() {
        @Override
        public DukptCalcObj createFromParcel(Parcel in) {
            return new DukptCalcObj(in);
        }

        @Override
        public DukptCalcObj[] newArray(int size) {
            return new DukptCalcObj[size];
        }
    };

    /**
     * No-arg form for filling every field through the setters.
     */
    public DukptCalcObj() {
    }

    public String getData() {
        return data;
    }

    public DukptAlgEnum getDukptAlgEnum() {
        return dukptAlgEnum;
    }

    public DukptKeyIndexEnum getDukptKeyIndexEnum() {
        return dukptKeyIndexEnum;
    }

    public DukptOperEnum getDukptOperEnum() {
        return dukptOperEnum;
    }

    public DukptTypeEnum getDukptTypeEnum() {
        return dukptTypeEnum;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDukptAlgEnum(DukptAlgEnum dukptAlgEnum) {
        this.dukptAlgEnum = dukptAlgEnum;
    }

    public void setDukptKeyIndexEnum(DukptKeyIndexEnum dukptKeyIndexEnum) {
        this.dukptKeyIndexEnum = dukptKeyIndexEnum;
    }

    public void setDukptOperEnum(DukptOperEnum dukptOperEnum) {
        this.dukptOperEnum = dukptOperEnum;
    }

    public void setDukptTypeEnum(DukptTypeEnum dukptTypeEnum) {
        this.dukptTypeEnum = dukptTypeEnum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is data, dukptTypeEnum, dukptKeyIndexEnum, dukptAlgEnum, dukptOperEnum, and
        // it must match the Parcel constructor; a swap makes the casts there throw
        // ClassCastException for non-null values.
        dest.writeString(data);

        dest.writeValue(dukptTypeEnum);
        dest.writeValue(dukptKeyIndexEnum);
        dest.writeValue(dukptAlgEnum);
        dest.writeValue(dukptOperEnum);
    }

    /**
     * Codes 0x00..0x05, which equal the ordinals, so toInt and ordinal agree; DUKPT_DES_KEY_PEK is
     * 5.
     */
    public enum DukptTypeEnum {
        DUKPT_DES_KEY_PIN(0x00),
        DUKPT_DES_KEY_MAC1(0x01),
        DUKPT_DES_KEY_MAC2(0x02),
        DUKPT_DES_KEY_DATA1(0x03),
        DUKPT_DES_KEY_DATA2(0x04),
        DUKPT_DES_KEY_PEK(0x05);

        private int dukptType;

        DukptTypeEnum(int dukptType) {
            this.dukptType = dukptType;
        }

        public int toInt() {
            return dukptType;
        }
    }

    /**
     * Zero-based codes, unlike DesCalcObj's enums: DUKPT_ALG_ECB is 0 and DUKPT_ALG_CBC is 1.
     */
    public enum DukptAlgEnum {
        DUKPT_ALG_ECB(0x00),
        DUKPT_ALG_CBC(0x01);

        private int alg;

        DukptAlgEnum(int alg) {
            this.alg = alg;
        }

        public int toInt() {
            return alg;
        }
    }

    /**
     * One constant per slot from 0 to 99; each code equals its numeric suffix and its ordinal
     * (KEY_INDEX_42 is 0x2A, or 42), so a slot above 99 has no constant.
     */
    public enum DukptKeyIndexEnum {
        KEY_INDEX_0(0x00),
        KEY_INDEX_1(0x01),
        KEY_INDEX_2(0x02),
        KEY_INDEX_3(0x03),
        KEY_INDEX_4(0x04),
        KEY_INDEX_5(0x05),
        KEY_INDEX_6(0x06),
        KEY_INDEX_7(0x07),
        KEY_INDEX_8(0x08),
        KEY_INDEX_9(0x09),
        KEY_INDEX_10(0x0A),
        KEY_INDEX_11(0x0B),
        KEY_INDEX_12(0x0C),
        KEY_INDEX_13(0x0D),
        KEY_INDEX_14(0x0E),
        KEY_INDEX_15(0x0F),
        KEY_INDEX_16(0x10),
        KEY_INDEX_17(0x11),
        KEY_INDEX_18(0x12),
        KEY_INDEX_19(0x13),
        KEY_INDEX_20(0x14),
        KEY_INDEX_21(0x15),
        KEY_INDEX_22(0x16),
        KEY_INDEX_23(0x17),
        KEY_INDEX_24(0x18),
        KEY_INDEX_25(0x19),
        KEY_INDEX_26(0x1A),
        KEY_INDEX_27(0x1B),
        KEY_INDEX_28(0x1C),
        KEY_INDEX_29(0x1D),
        KEY_INDEX_30(0x1E),
        KEY_INDEX_31(0x1F),
        KEY_INDEX_32(0x20),
        KEY_INDEX_33(0x21),
        KEY_INDEX_34(0x22),
        KEY_INDEX_35(0x23),
        KEY_INDEX_36(0x24),
        KEY_INDEX_37(0x25),
        KEY_INDEX_38(0x26),
        KEY_INDEX_39(0x27),
        KEY_INDEX_40(0x28),
        KEY_INDEX_41(0x29),
        KEY_INDEX_42(0x2A),
        KEY_INDEX_43(0x2B),
        KEY_INDEX_44(0x2C),
        KEY_INDEX_45(0x2D),
        KEY_INDEX_46(0x2E),
        KEY_INDEX_47(0x2F),
        KEY_INDEX_48(0x30),
        KEY_INDEX_49(0x31),
        KEY_INDEX_50(0x32),
        KEY_INDEX_51(0x33),
        KEY_INDEX_52(0x34),
        KEY_INDEX_53(0x35),
        KEY_INDEX_54(0x36),
        KEY_INDEX_55(0x37),
        KEY_INDEX_56(0x38),
        KEY_INDEX_57(0x39),
        KEY_INDEX_58(0x3A),
        KEY_INDEX_59(0x3B),
        KEY_INDEX_60(0x3C),
        KEY_INDEX_61(0x3D),
        KEY_INDEX_62(0x3E),
        KEY_INDEX_63(0x3F),
        KEY_INDEX_64(0x40),
        KEY_INDEX_65(0x41),
        KEY_INDEX_66(0x42),
        KEY_INDEX_67(0x43),
        KEY_INDEX_68(0x44),
        KEY_INDEX_69(0x45),
        KEY_INDEX_70(0x46),
        KEY_INDEX_71(0x47),
        KEY_INDEX_72(0x48),
        KEY_INDEX_73(0x49),
        KEY_INDEX_74(0x4A),
        KEY_INDEX_75(0x4B),
        KEY_INDEX_76(0x4C),
        KEY_INDEX_77(0x4D),
        KEY_INDEX_78(0x4E),
        KEY_INDEX_79(0x4F),
        KEY_INDEX_80(0x50),
        KEY_INDEX_81(0x51),
        KEY_INDEX_82(0x52),
        KEY_INDEX_83(0x53),
        KEY_INDEX_84(0x54),
        KEY_INDEX_85(0x55),
        KEY_INDEX_86(0x56),
        KEY_INDEX_87(0x57),
        KEY_INDEX_88(0x58),
        KEY_INDEX_89(0x59),
        KEY_INDEX_90(0x5A),
        KEY_INDEX_91(0x5B),
        KEY_INDEX_92(0x5C),
        KEY_INDEX_93(0x5D),
        KEY_INDEX_94(0x5E),
        KEY_INDEX_95(0x5F),
        KEY_INDEX_96(0x60),
        KEY_INDEX_97(0x61),
        KEY_INDEX_98(0x62),
        KEY_INDEX_99(0x63);

        /**
         * The initial 0 is always overwritten by the constructor.
         */
        private int keyIndex = 0;

        DukptKeyIndexEnum(int keyIndex) {
            this.keyIndex = keyIndex;
        }

        public int toInt() {
            return keyIndex;
        }
    }

    /**
     * DUKPT_ENCRYPT is 0 and DUKPT_DECRYPT is 1, the same numbering as DesMode's ENCRYPT and
     * DECRYPT.
     */
    public enum DukptOperEnum {
        DUKPT_ENCRYPT(0x00),
        DUKPT_DECRYPT(0x01);

        private int oper;

        DukptOperEnum(int oper) {
            this.oper = oper;
        }

        public int toInt() {
            return oper;
        }
    }

    @Override
    public String toString() {
        // Prints each enum's raw code, not its name, so all four enum fields must be non-null or
        // this throws NullPointerException. For example, a PIN variant with ECB, encrypt and
        // KEY_INDEX_3 prints dukptTypeEnum=0, dukptAlgEnum=0, dukptOperEnum=0,
        // dukptKeyIndexEnum=3.
        return "DukptCalcObj{" +
                "data='" + data + '\'' +
                ", dukptTypeEnum=" + dukptTypeEnum.dukptType +
                ", dukptAlgEnum=" + dukptAlgEnum.alg +
                ", dukptOperEnum=" + dukptOperEnum.oper +
                ", dukptKeyIndexEnum=" + dukptKeyIndexEnum.keyIndex +
                '}';
    }
}
