/*
 * Carries one MAC-based blacklist entry across processes as a Parcelable. The int index goes first
 * and the MAC bytes second, the reverse of EmvBlackCardHash's order.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blacklist entry given as a MAC, with the index of the key that computed it.
 */
public class EmvBlackCardMac implements Parcelable {
    private int index;
    private byte[] macValue;

    public EmvBlackCardMac() {
    }

    /**
     * Reads in writeToParcel's order, index before macValue; swapping the two reads would treat
     * the index as the array's length.
     */
    protected EmvBlackCardMac(Parcel in) {
        index = in.readInt();
        macValue = in.createByteArray();
    }

    public static final Creator<EmvBlackCardMac> CREATOR = new Creator<EmvBlackCardMac>() {
        @Override
        public EmvBlackCardMac createFromParcel(Parcel in) {
            return new EmvBlackCardMac(in);
        }

        @Override
        public EmvBlackCardMac[] newArray(int size) {
            return new EmvBlackCardMac[size];
        }
    };

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getMacValue() {
        return macValue;
    }

    public void setMacValue(byte[] macValue) {
        this.macValue = macValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeByteArray(macValue);
    }
}
