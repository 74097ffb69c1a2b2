/*
 * Moves one raw industry-card command and its reply through a binder call as a mutable Parcelable
 * holding two arrays and two lengths. Callers fill dataIn and dataInLen, and the other side fills
 * dataOut and dataOutLen. Both directions use one fixed field order.
 */
package com.dorvafen.yapi.card.industry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One raw industry card exchange: the command bytes go in, the reply and its length come back.
 */
public class IndustryCardCmd implements Parcelable {
    private byte[] dataIn;
    /**
     * Independent of dataIn; nothing here checks that the two agree.
     */
    private int dataInLen;
    private byte[] dataOut;
    /**
     * The number of meaningful bytes in dataOut, which may be shorter than the array.
     */
    private int dataOutLen;

    public IndustryCardCmd() {
    }

    private IndustryCardCmd(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<IndustryCardCmd> CREATOR = new Creator<IndustryCardCmd>() {
        @Override
        public IndustryCardCmd createFromParcel(Parcel in) {
            return new IndustryCardCmd(in);
        }

        @Override
        public IndustryCardCmd[] newArray(int size) {
            return new IndustryCardCmd[size];
        }
    };

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setDataIn(byte[] dataIn) {
        this.dataIn = dataIn;
    }

    public int getDataInLen() {
        return dataInLen;
    }

    public void setDataInLen(int dataInLen) {
        this.dataInLen = dataInLen;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence must stay identical to readFromParcel. Null arrays survive the round trip
        // as null.
        dest.writeByteArray(dataIn);
        dest.writeInt(dataInLen);
        dest.writeByteArray(dataOut);
        dest.writeInt(dataOutLen);
    }

    /**
     * Reads the fields back in writeToParcel order; the binder proxy calls it for an inout argument.
     */
    public void readFromParcel(Parcel in) {
        dataIn = in.createByteArray();
        dataInLen = in.readInt();
        dataOut = in.createByteArray();
        dataOutLen = in.readInt();
    }
}
