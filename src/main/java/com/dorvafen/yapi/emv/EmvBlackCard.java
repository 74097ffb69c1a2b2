/*
 * Carries one blacklisted card as Parcelable data: the card number bytes, a separate length and a
 * sequence byte, written and read back in that order.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card on the blacklist: card number bytes, their length and the card sequence number.
 */
public class EmvBlackCard implements Parcelable {
    private byte[] cardNo;
    /**
     * Stored independently of cardNo.length and signed: a length above 127, such as 130, reads
     * back as -126 unless masked with 0xFF.
     */
    private byte len;
    private byte cardSn;

    public EmvBlackCard() {
    }

    /**
     * Field order here must match writeToParcel, and a null cardNo comes back null.
     */
    protected EmvBlackCard(Parcel in) {
        cardNo = in.createByteArray();
        len = in.readByte();
        cardSn = in.readByte();
    }

    public static final Creator<EmvBlackCard> CREATOR = new Creator<EmvBlackCard>() {
        @Override
        public EmvBlackCard createFromParcel(Parcel in) {
            return new EmvBlackCard(in);
        }

        @Override
        public EmvBlackCard[] newArray(int size) {
            return new EmvBlackCard[size];
        }
    };

    public byte[] getCardNo() {
        return cardNo;
    }

    public void setCardNo(byte[] cardNo) {
        this.cardNo = cardNo;
    }

    public byte getLen() {
        return len;
    }

    public void setLen(byte len) {
        this.len = len;
    }

    public byte getCardSn() {
        return cardSn;
    }

    public void setCardSn(byte cardSn) {
        this.cardSn = cardSn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(cardNo);
        dest.writeByte(len);
        dest.writeByte(cardSn);
    }
}
