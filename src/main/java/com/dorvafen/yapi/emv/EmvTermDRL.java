/*
 * Moves one application's contactless limit settings across processes as a Parcelable. It writes
 * the application ID, its length, the kernel type byte and four byte arrays in a fixed order,
 * which the Parcel constructor reads back. Values pass through unchanged; no limit is parsed or
 * compared here.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contactless dynamic reader limits (DRL) for one application ID; the same fields as com.dorvafen.emv.EmvStTermDRL.
 */
public class EmvTermDRL implements Parcelable {
    private byte[] appid;
    /**
     * Separate from appid.length and signed: a length of 16 reads back as 16, but anything above
     * 127 comes back negative unless masked with 0xFF.
     */
    private byte appidLen;
    /**
     * Spelled kernal_type in the field, getter and setter alike; renaming any of them changes the
     * public accessor names.
     */
    private byte kernal_type;
    private byte[] DRL_ConfigCheck;
    /**
     * The three limit arrays are written in the order Transation, Floor, CVM. Each travels with
     * its own length prefix, so they may differ in size.
     */
    private byte[] DRL_Contactless_Transation_Limit;
    private byte[] DRL_Contactless_Floor_Limit;
    private byte[] DRL_Contactless_CVM_Limit;

    public EmvTermDRL() {
    }

    /**
     * Reads the seven fields in writeToParcel's order; a null array written there is read back as
     * null.
     */
    protected EmvTermDRL(Parcel in) {
        appid = in.createByteArray();
        appidLen = in.readByte();
        kernal_type = in.readByte();
        DRL_ConfigCheck = in.createByteArray();
        DRL_Contactless_Transation_Limit = in.createByteArray();
        DRL_Contactless_Floor_Limit = in.createByteArray();
        DRL_Contactless_CVM_Limit = in.createByteArray();
    }

    public static final Creator<EmvTermDRL> CREATOR = new Creator<EmvTermDRL>() {
        @Override
        public EmvTermDRL createFromParcel(Parcel in) {
            return new EmvTermDRL(in);
        }

        @Override
        public EmvTermDRL[] newArray(int size) {
            return new EmvTermDRL[size];
        }
    };

    public byte[] getAppid() {
        return appid;
    }

    public void setAppid(byte[] appid) {
        this.appid = appid;
    }

    public byte getAppidLen() {
        return appidLen;
    }

    public void setAppidLen(byte appidLen) {
        this.appidLen = appidLen;
    }

    public byte getKernal_type() {
        return kernal_type;
    }

    public void setKernal_type(byte kernal_type) {
        this.kernal_type = kernal_type;
    }

    public byte[] getDRL_ConfigCheck() {
        return DRL_ConfigCheck;
    }

    public void setDRL_ConfigCheck(byte[] DRL_ConfigCheck) {
        this.DRL_ConfigCheck = DRL_ConfigCheck;
    }

    public byte[] getDRL_Contactless_Transation_Limit() {
        return DRL_Contactless_Transation_Limit;
    }

    public void setDRL_Contactless_Transation_Limit(byte[] DRL_Contactless_Transation_Limit) {
        this.DRL_Contactless_Transation_Limit = DRL_Contactless_Transation_Limit;
    }

    public byte[] getDRL_Contactless_Floor_Limit() {
        return DRL_Contactless_Floor_Limit;
    }

    public void setDRL_Contactless_Floor_Limit(byte[] DRL_Contactless_Floor_Limit) {
        this.DRL_Contactless_Floor_Limit = DRL_Contactless_Floor_Limit;
    }

    public byte[] getDRL_Contactless_CVM_Limit() {
        return DRL_Contactless_CVM_Limit;
    }

    public void setDRL_Contactless_CVM_Limit(byte[] DRL_Contactless_CVM_Limit) {
        this.DRL_Contactless_CVM_Limit = DRL_Contactless_CVM_Limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(appid);
        dest.writeByte(appidLen);
        dest.writeByte(kernal_type);
        dest.writeByteArray(DRL_ConfigCheck);
        dest.writeByteArray(DRL_Contactless_Transation_Limit);
        dest.writeByteArray(DRL_Contactless_Floor_Limit);
        dest.writeByteArray(DRL_Contactless_CVM_Limit);
    }
}
