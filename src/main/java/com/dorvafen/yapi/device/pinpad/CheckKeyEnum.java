/*
 * Eight key categories, each with a numeric code from toInt; a Parcel carries only the ordinal, so
 * both sides must keep the constants in this declared order.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public enum CheckKeyEnum implements Parcelable {
    DUKPT_KEY(0x01),
    DES_AP_EFT_KEY(0x02),
    DES_KEK_KEY(0x03),
    DES_MASTER_KEY(0x04),
    DES_PIN_KEY(0x05),
    DES_MAC_KEY(0x07),
    DES_DATA_KEY(0x08),
    DES_AP_KEY(0x06);

    private int keyType = 0;

    CheckKeyEnum(int keyType) {
        this.keyType = keyType;
    }

    public int toInt() {
        return keyType;
    }


    public static final Creator<CheckKeyEnum> CREATOR = new Creator<CheckKeyEnum>() {
        @Override
        public CheckKeyEnum createFromParcel(Parcel source) {
            // Indexes values() by ordinal, so an int outside 0..7 throws
            // ArrayIndexOutOfBoundsException; ordinal 7 yields DES_AP_KEY, whose code is 0x06.
            return values()[source.readInt()];
        }

        @Override
        public CheckKeyEnum[] newArray(int size) {
            return new CheckKeyEnum[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
