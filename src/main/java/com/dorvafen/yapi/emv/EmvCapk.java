/*
 * Carries one CA public key record between processes as a Parcelable. After the RID and index come
 * the expiry bytes, two algorithm indicator bytes, the modulus and exponent each followed by its
 * int length, and a checksum hash. writeToParcel and the Parcel constructor handle these ten
 * fields in the same fixed order. Nothing is checked or computed here, so the checksum is carried,
 * not verified.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One certification authority public key (CAPK) of a payment scheme, named by RID and index.
 */
public class EmvCapk implements Parcelable {
    private byte[] RID;
    /**
     * A signed byte: index values above 127 read back negative from the getter unless masked with
     * 0xFF.
     */
    private byte CA_PKIndex;
    private byte[] CAPKExpDate;
    private byte CA_HashAlgoIndicator;
    private byte CA_PKAlgoIndicator;
    private byte[] CAPKModulus;
    /**
     * An int, not a byte, so a length such as 256 travels without sign wrap. It is kept apart from
     * CAPKModulus.length, and the class never compares the two.
     */
    private int lengthOfCAPKModulus;
    private byte[] CAPKExponent;
    /**
     * Like the modulus length, an int stored separately from CAPKExponent, so the caller sets
     * both.
     */
    private int lengthOfCAPKExponent;
    /**
     * Carried as given; nothing in this class computes it from the modulus and exponent.
     */
    private byte[] checksumHash;

    public EmvCapk() {
    }

    /**
     * Mirrors writeToParcel field for field. The two int lengths sit right after their arrays, so
     * reading them with readByte would shift every later field.
     */
    protected EmvCapk(Parcel in) {
        RID = in.createByteArray();
        CA_PKIndex = in.readByte();
        CAPKExpDate = in.createByteArray();
        CA_HashAlgoIndicator = in.readByte();
        CA_PKAlgoIndicator = in.readByte();
        CAPKModulus = in.createByteArray();
        lengthOfCAPKModulus = in.readInt();
        CAPKExponent = in.createByteArray();
        lengthOfCAPKExponent = in.readInt();
        checksumHash = in.createByteArray();
    }

    public static final Creator<EmvCapk> CREATOR = new Creator<EmvCapk>() {
        @Override
        public EmvCapk createFromParcel(Parcel in) {
            return new EmvCapk(in);
        }

        @Override
        public EmvCapk[] newArray(int size) {
            return new EmvCapk[size];
        }
    };

    public byte[] getRID() {
        return RID;
    }

    public void setRID(byte[] RID) {
        this.RID = RID;
    }

    public byte getCA_PKIndex() {
        return CA_PKIndex;
    }

    public void setCA_PKIndex(byte CA_PKIndex) {
        this.CA_PKIndex = CA_PKIndex;
    }

    public byte[] getCAPKExpDate() {
        return CAPKExpDate;
    }

    public void setCAPKExpDate(byte[] CAPKExpDate) {
        this.CAPKExpDate = CAPKExpDate;
    }

    public byte getCA_HashAlgoIndicator() {
        return CA_HashAlgoIndicator;
    }

    public void setCA_HashAlgoIndicator(byte CA_HashAlgoIndicator) {
        this.CA_HashAlgoIndicator = CA_HashAlgoIndicator;
    }

    public byte getCA_PKAlgoIndicator() {
        return CA_PKAlgoIndicator;
    }

    public void setCA_PKAlgoIndicator(byte CA_PKAlgoIndicator) {
        this.CA_PKAlgoIndicator = CA_PKAlgoIndicator;
    }

    public byte[] getCAPKModulus() {
        return CAPKModulus;
    }

    public void setCAPKModulus(byte[] CAPKModulus) {
        this.CAPKModulus = CAPKModulus;
    }

    public int getLengthOfCAPKModulus() {
        return lengthOfCAPKModulus;
    }

    public void setLengthOfCAPKModulus(int lengthOfCAPKModulus) {
        this.lengthOfCAPKModulus = lengthOfCAPKModulus;
    }

    public byte[] getCAPKExponent() {
        return CAPKExponent;
    }

    public void setCAPKExponent(byte[] CAPKExponent) {
        this.CAPKExponent = CAPKExponent;
    }

    public int getLengthOfCAPKExponent() {
        return lengthOfCAPKExponent;
    }

    public void setLengthOfCAPKExponent(int lengthOfCAPKExponent) {
        this.lengthOfCAPKExponent = lengthOfCAPKExponent;
    }

    public byte[] getChecksumHash() {
        return checksumHash;
    }

    public void setChecksumHash(byte[] checksumHash) {
        this.checksumHash = checksumHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(RID);
        dest.writeByte(CA_PKIndex);
        dest.writeByteArray(CAPKExpDate);
        dest.writeByte(CA_HashAlgoIndicator);
        dest.writeByte(CA_PKAlgoIndicator);
        dest.writeByteArray(CAPKModulus);
        dest.writeInt(lengthOfCAPKModulus);
        dest.writeByteArray(CAPKExponent);
        dest.writeInt(lengthOfCAPKExponent);
        dest.writeByteArray(checksumHash);
    }
}
