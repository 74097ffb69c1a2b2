/*
 * Holds a name, a byte array and an integer flag value so they can be passed through an Android
 * Parcel, with a constructor reading the fields back in the same order writeToParcel writes them.
 */
package com.dorvafen.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableData implements Parcelable {
    public static final Creator<ParcelableData> CREATOR = new Creator<ParcelableData>() {
        @Override
        public ParcelableData createFromParcel(Parcel source) {
            return new ParcelableData(source);
        }

        @Override
        public ParcelableData[] newArray(int size) {
            return new ParcelableData[size];
        }
    };

    public ParcelableData(){

    }

    /**
     * Reads data, flags, then name, matching the order in writeToParcel; changing one order
     * without the other would misread the parcel.
     */
    protected ParcelableData(Parcel in) {
        data = in.createByteArray();
        flags = in.readInt();
        name = in.readString();
    }

    private String name;
    private byte[] data;
    private int flags;

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public int getFlags() {
        return flags;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeByteArray(data);
        // Writes the field, not the parameter of the same name, which carries Parcelable write
        // flags.
        dest.writeInt(this.flags);
        dest.writeString(name);
    }
}
