/*
 * Carries one scanner parameter number and its value across process boundaries as a Parcelable.
 * writeToParcel writes the two ints, the Parcel constructor reads them back in the same order, and
 * CREATOR is what Android uses to rebuild instances.
 */
package com.dorvafen.yapi.device.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanner parameter as a number/value pair; clients pass a list of them in the scan
 * Bundle under "ZEBRA_PARAM".
 */
public class ZebraParam implements Parcelable {
    private int paramNum;
    private int paramValue;

    public ZebraParam(int paramNum, int paramValue) {
        this.paramNum = paramNum;
        this.paramValue = paramValue;
    }

    /**
     * Reads must stay in the order writeToParcel wrote them: number first, then value.
     */
    protected ZebraParam(Parcel in) {
        paramNum = in.readInt();
        paramValue = in.readInt();
    }

    public static final Creator<ZebraParam> CREATOR = new Creator<ZebraParam>() {
        @Override
        public ZebraParam createFromParcel(Parcel in) {
            return new ZebraParam(in);
        }

        @Override
        public ZebraParam[] newArray(int size) {
            return new ZebraParam[size];
        }
    };

    public int getParamNum() {
        return paramNum;
    }

    public int getParamValue() {
        return paramValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paramNum);
        dest.writeInt(paramValue);
    }
}
