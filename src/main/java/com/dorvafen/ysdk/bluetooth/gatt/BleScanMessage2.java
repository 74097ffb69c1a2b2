/*
 * Parcelable holder for one scan hit: raw advertisement bytes, RSSI and an enableConnect flag that
 * defaults to true. The setters return this, so a message can be built in one chained expression.
 * It is then passed through onScanResult of GattEventListener and CallbackDispatcher.
 */
package com.dorvafen.ysdk.bluetooth.gatt;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvafen.ysdk.device.ByteUtil;

public class BleScanMessage2 implements Parcelable {
    private int rssi;
    private byte[] rawData;
    private boolean enableConnect = true;

    public byte[] getRawData() {
        return rawData;
    }

    public BleScanMessage2 setEnableConnect(boolean enableConnect) {
        this.enableConnect = enableConnect;
        return this;
    }

    public BleScanMessage2 setRawData(byte[] rawData) {
        this.rawData = rawData;
        return this;
    }

    public BleScanMessage2 setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public BleScanMessage2() {
    }

    public static final Parcelable.Creator<BleScanMessage2> CREATOR = new Parcelable.Creator<BleScanMessage2>() {
        @Override
        public BleScanMessage2 createFromParcel(Parcel source) {
            return new BleScanMessage2(source);
        }

        @Override
        public BleScanMessage2[] newArray(int size) {
            return new BleScanMessage2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BleScanMessage{" +
                "rawData=" + ByteUtil.bytesToUpperHex(rawData) +
                ", rssi=" + rssi +
                ", isEnableConnect=" + enableConnect +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: byte array, int, then byte.
     * Changing one order without the other corrupts unparceled messages. enableConnect travels as
     * a byte, where any non-zero value reads as true.
     */
    protected BleScanMessage2(Parcel in) {
        this.rawData = in.createByteArray();
        this.rssi = in.readInt();
        this.enableConnect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.rawData);
        dest.writeInt(this.rssi);
        dest.writeByte((byte) (this.enableConnect ? 1 : 0));
    }
}
