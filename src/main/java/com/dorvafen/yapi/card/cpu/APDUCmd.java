/*
 * Carries one smart card command and its answer across a binder call as a mutable Parcelable. The
 * caller fills the header, Lc, Le and input data; the other side fills dataOut, its length and the
 * two status bytes. writeToParcel and readFromParcel must list the fields in the same order,
 * because the parcel holds only values.
 */
package com.dorvafen.yapi.card.cpu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One APDU exchange: the command header and data go in, the response data and status words
 * SW1 (swa) and SW2 (swb) come back in the same object.
 */
public class APDUCmd implements Parcelable {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private int lc;
    private int le;
    private byte[] dataIn;
    /**
     * Preallocated at 256 bytes and left alone by the constructor. readFromParcel replaces it with
     * whatever array was sent, null included.
     */
    private byte[] dataOut = new byte[256];
    /**
     * The count of valid bytes in dataOut; the array can be longer than this.
     */
    private int dataOutLen;
    private byte swa;
    private byte swb;

    public APDUCmd(byte cla, byte ins, byte p1, byte p2, int lc, byte[] dataIn, int le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        // lc is stored as given and is never checked against dataIn.length.
        this.lc = lc;
        this.dataIn = dataIn;
        this.le = le;
    }

    private APDUCmd(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<APDUCmd> CREATOR = new Creator<APDUCmd>() {
        @Override
        public APDUCmd createFromParcel(Parcel in) {
            return new APDUCmd(in);
        }

        @Override
        public APDUCmd[] newArray(int size) {
            return new APDUCmd[size];
        }
    };

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public int getLc() {
        return lc;
    }

    public int getLe() {
        return le;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public int getDataOutLen() {
        return dataOutLen;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }

    public byte getSwa() {
        // Signed byte: status 0x90 reads as -112, so mask it with 0xFF before comparing.
        return swa;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(cla);
        dest.writeByte(ins);
        dest.writeByte(p1);
        dest.writeByte(p2);
        dest.writeInt(lc);
        dest.writeInt(le);
        // writeByteArray also carries null, which createByteArray reads back as null.
        dest.writeByteArray(dataIn);
        dest.writeByteArray(dataOut);
        dest.writeInt(dataOutLen);
        dest.writeByte(swa);
        dest.writeByte(swb);
    }

    /**
     * Reads the fields back in writeToParcel order; the binder proxy calls it for an inout argument.
     */
    public void readFromParcel(Parcel in) {
        cla = in.readByte();
        ins = in.readByte();
        p1 = in.readByte();
        p2 = in.readByte();
        lc = in.readInt();
        le = in.readInt();
        dataIn = in.createByteArray();
        dataOut = in.createByteArray();
        dataOutLen = in.readInt();
        swa = in.readByte();
        swb = in.readByte();
    }
}
