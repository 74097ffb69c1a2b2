/*
 * Carries one hashed blacklist entry and its key index between processes as a Parcelable. It
 * writes the hash array and then the int index, and reads them back in that order.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blacklist entry given as a hash, with the index of the key that protects it.
 */
public class EmvBlackCardHash implements Parcelable {
    private byte[] hash;
    /**
     * A full int, unlike the byte fields of the other EMV records, so it is written with writeInt
     * and read with readInt; any int value survives unchanged.
     */
    private int keyIndex;

    public EmvBlackCardHash() {
    }

    protected EmvBlackCardHash(Parcel in) {
        hash = in.createByteArray();
        keyIndex = in.readInt();
    }

    public static final Creator<EmvBlackCardHash> CREATOR = new Creator<EmvBlackCardHash>() {
        @Override
        public EmvBlackCardHash createFromParcel(Parcel in) {
            return new EmvBlackCardHash(in);
        }

        @Override
        public EmvBlackCardHash[] newArray(int size) {
            return new EmvBlackCardHash[size];
        }
    };

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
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
        dest.writeByteArray(hash);
        dest.writeInt(keyIndex);
    }
}
