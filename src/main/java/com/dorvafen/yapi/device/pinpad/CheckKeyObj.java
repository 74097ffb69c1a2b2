/*
 * Parcelable holder for one key check: a key index, the KCV and KIN strings, and an optional
 * Bundle of extra fields. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CheckKeyObj implements Parcelable {
    /**
     * 密钥索引
     */
    private int keyIndex;
    /**
     * KCV
     */
    private String KCV;
    /**
     * KIN
     */
    private String KIN;
    /**
     * 扩展存储
     */
    private Bundle bundle;

    public CheckKeyObj() {
    }

    /**
     * Leaves bundle null; writeBundle and readBundle carry a null Bundle through as null.
     */
    public CheckKeyObj(String KIN, int keyIndex, String KCV) {
        this.KIN = KIN;
        this.keyIndex = keyIndex;
        this.KCV = KCV;
    }

    /**
     * Reads KIN, keyIndex, KCV, bundle, which is the write order and not the field declaration
     * order; swapping the two string reads would silently exchange KIN and KCV.
     */
    protected CheckKeyObj(Parcel in) {
        KIN = in.readString();
        keyIndex = in.readInt();
        KCV = in.readString();
        bundle = in.readBundle();
    }

    public static final Creator<CheckKeyObj> CREATOR = new Creator<CheckKeyObj>() {
        @Override
        public CheckKeyObj createFromParcel(Parcel in) {
            return new CheckKeyObj(in);
        }

        @Override
        public CheckKeyObj[] newArray(int size) {
            return new CheckKeyObj[size];
        }
    };

    public Bundle getBundle() {
        return bundle;
    }

    public String getKCV() {
        return KCV;
    }

    public String getKIN() {
        return KIN;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setKCV(String KCV) {
        this.KCV = KCV;
    }

    public void setKIN(String KIN) {
        this.KIN = KIN;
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
        // Wire order is KIN, keyIndex, KCV, bundle; any change here must be mirrored in the Parcel
        // constructor.
        dest.writeString(KIN);
        dest.writeInt(keyIndex);
        dest.writeString(KCV);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        // Builds a one-line text of all four fields; null fields print as "null".
        return "CheckKeyObj{" +
                "keyIndex=" + keyIndex +
                ", KCV='" + KCV + '\'' +
                ", KIN='" + KIN + '\'' +
                ", bundle=" + bundle +
                '}';
    }
}
