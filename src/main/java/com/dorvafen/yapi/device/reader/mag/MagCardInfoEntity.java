/*
 * Holds the result of one magnetic stripe read as a plain mutable bean that travels by parcel. It
 * keeps the decoded fields, the raw text of tracks 1 to 3 with an int result for each, and a KSN.
 * The protected constructor reads the eleven fields back in exactly writeToParcel's order: seven
 * strings, three ints, then the KSN string.
 */
package com.dorvafen.yapi.device.reader.mag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tracks and fields of a swiped magnetic stripe card, with each track's check result and the DUKPT KSN when the tracks are encrypted.
 */
public class MagCardInfoEntity implements Parcelable {
    private String cardNo;
    private String cardholderName;
    private String expDate;
    private String serviceCode;
    private String tk1;
    private String tk2;
    private String tk3;
    /**
     * Each defaults to 0 when never set; this class gives the values no meaning of its own.
     */
    private int tk1ValidResult;
    private int tk2ValidResult;
    private int tk3ValidResult;
    /**
     * Null when never set; writeString and readString carry null through unchanged.
     */
    private String ksn;

    public MagCardInfoEntity() {
    }

    protected MagCardInfoEntity(Parcel in) {
        // Reads must follow writeToParcel exactly. Reading an int where a string was written
        // shifts every later field.
        cardNo = in.readString();
        cardholderName = in.readString();
        expDate = in.readString();
        serviceCode = in.readString();
        tk1 = in.readString();
        tk2 = in.readString();
        tk3 = in.readString();
        tk1ValidResult = in.readInt();
        tk2ValidResult = in.readInt();
        tk3ValidResult = in.readInt();
        ksn = in.readString();
    }

    public static final Creator<MagCardInfoEntity> CREATOR = new Creator<MagCardInfoEntity>() {
        @Override
        public MagCardInfoEntity createFromParcel(Parcel in) {
            return new MagCardInfoEntity(in);
        }

        @Override
        public MagCardInfoEntity[] newArray(int size) {
            return new MagCardInfoEntity[size];
        }
    };

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public int getTk1ValidResult() {
        return tk1ValidResult;
    }

    public void setTk1ValidResult(int tk1ValidResult) {
        this.tk1ValidResult = tk1ValidResult;
    }

    public int getTk2ValidResult() {
        return tk2ValidResult;
    }

    public void setTk2ValidResult(int tk2ValidResult) {
        this.tk2ValidResult = tk2ValidResult;
    }

    public int getTk3ValidResult() {
        return tk3ValidResult;
    }

    public void setTk3ValidResult(int tk3ValidResult) {
        this.tk3ValidResult = tk3ValidResult;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNo);
        dest.writeString(cardholderName);
        dest.writeString(expDate);
        dest.writeString(serviceCode);
        dest.writeString(tk1);
        dest.writeString(tk2);
        dest.writeString(tk3);
        dest.writeInt(tk1ValidResult);
        dest.writeInt(tk2ValidResult);
        dest.writeInt(tk3ValidResult);
        // Written after the three ints, so moving it means moving its read in the constructor too.
        dest.writeString(ksn);
    }
}
