/*
 * Holds one application's parameter set for an EMV kernel as plain mutable fields and carries it
 * between processes as a Parcelable. A caller builds it with the no-argument constructor and
 * setters. writeToParcel flattens every field in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. No field is validated, derived or
 * copied: values, lengths and arrays pass through unchanged, so whatever consumes the record
 * relies on the caller having filled it consistently.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One EMV application (AID) parameter set, in the shape the kernel's AID record is built from.
 */
public class EmvAidPara implements Parcelable {
    /**
     * Held by reference: the setter stores the caller's array and the getter returns that same
     * array, so later changes to it show here. A null array survives parcelling, because
     * writeByteArray marks it and createByteArray returns null.
     */
    private byte[] AID;
    /**
     * Kept apart from AID and never derived from AID.length in this class, so callers set both. As
     * a Java byte it is signed: a length of 200 reads back as -56, so readers mask with 0xFF to
     * get 200 again.
     */
    private byte AID_Length;
    private byte appSelIndicator;
    private byte[] termAppVer;
    /**
     * The three TAC arrays are parcelled back to back in Default, Online, Denial order.
     */
    private byte[] TAC_Default;
    private byte[] TAC_Online;
    private byte[] TAC_Denial;
    /**
     * Domestic comes before International for both the TFL pair and the threshold pair, in
     * writeToParcel and in the Parcel constructor alike.
     */
    private byte[] TFL_Domestic;
    private byte[] TFL_International;
    private byte[] thresholdValueDomestic;
    private byte[] thresholdValueInt;
    /**
     * These four are single bytes, so any value above 127 comes back negative from its getter;
     * values from 0 to 100 need no masking.
     */
    private byte maxTargetDomestic;
    private byte maxTargetPercentageInt;
    private byte targetPercentageDomestic;
    private byte targetPercentageInt;
    /**
     * As with AID, the array and DDOL_Length are separate fields that the caller keeps in step.
     */
    private byte[] DDOL;
    private byte DDOL_Length;
    /**
     * Same pairing as DDOL: TDOL and TDOL_Length are set and parcelled independently.
     */
    private byte[] TDOL;
    private byte TDOL_Length;
    /**
     * Written and read as a single byte right after TDOL_Length; moving it in either method shifts
     * every later field.
     */
    private byte cOnlinePinCap_b_DF18;
    /**
     * EC_TFL, RFOfflineLimit, RFTransLimit and RFCVMLimit are opaque byte arrays here. No amount
     * is parsed or compared in this class, so their encoding is fixed by whoever reads the record.
     */
    private byte[] EC_TFL;
    private byte[] RFOfflineLimit;
    private byte[] RFTransLimit;
    private byte[] RFCVMLimit;
    private byte[] termCap;
    private byte[] addTermCap;
    private byte[] transProp;
    private byte[] acquirerID;
    private byte[] merCateCode;
    private byte[] termCountryCode;
    /**
     * terminalPriority, termType and statusCheck are three consecutive bytes in the parcel.
     * Reordering these declarations changes nothing, but reordering their write or read calls
     * breaks every field after them.
     */
    private byte terminalPriority;
    private byte termType;
    private byte statusCheck;
    /**
     * trnCurrencyCode is an array, while trnCurrencyExp and transCateCode are single bytes.
     * Changing a field between byte and byte[] means changing both its write call and its read
     * call.
     */
    private byte[] trnCurrencyCode;
    private byte trnCurrencyExp;
    private byte transCateCode;
    /**
     * Last field in the parcel layout; a field added after it must be appended at the same
     * position in both writeToParcel and the Parcel constructor.
     */
    private byte[] riskManagement9F1D;

    /**
     * Leaves every array null and every byte 0; those nulls still parcel and unparcel as null.
     */
    public EmvAidPara() {
    }

    /**
     * Rebuilds an instance in exactly the order writeToParcel writes: 37 fields, arrays through
     * createByteArray and single bytes through readByte. A Parcel carries no field names, so one
     * mismatch in order or type makes every later field read from the wrong place.
     */
    protected EmvAidPara(Parcel in) {
        AID = in.createByteArray();
        AID_Length = in.readByte();
        appSelIndicator = in.readByte();
        termAppVer = in.createByteArray();
        TAC_Default = in.createByteArray();
        TAC_Online = in.createByteArray();
        TAC_Denial = in.createByteArray();
        TFL_Domestic = in.createByteArray();
        TFL_International = in.createByteArray();
        thresholdValueDomestic = in.createByteArray();
        thresholdValueInt = in.createByteArray();
        maxTargetDomestic = in.readByte();
        maxTargetPercentageInt = in.readByte();
        targetPercentageDomestic = in.readByte();
        targetPercentageInt = in.readByte();
        DDOL = in.createByteArray();
        DDOL_Length = in.readByte();
        TDOL = in.createByteArray();
        TDOL_Length = in.readByte();
        cOnlinePinCap_b_DF18 = in.readByte();
        EC_TFL = in.createByteArray();
        RFOfflineLimit = in.createByteArray();
        RFTransLimit = in.createByteArray();
        RFCVMLimit = in.createByteArray();
        termCap = in.createByteArray();
        addTermCap = in.createByteArray();
        transProp = in.createByteArray();
        acquirerID = in.createByteArray();
        merCateCode = in.createByteArray();
        termCountryCode = in.createByteArray();
        terminalPriority = in.readByte();
        termType = in.readByte();
        statusCheck = in.readByte();
        trnCurrencyCode = in.createByteArray();
        trnCurrencyExp = in.readByte();
        transCateCode = in.readByte();
        riskManagement9F1D = in.createByteArray();
    }

    /**
     * Android looks up this static field by name to unparcel the class; newArray only allocates,
     * leaving each slot null.
     */
    public static final Creator<EmvAidPara> CREATOR = new Creator<EmvAidPara>() {
        @Override
        public EmvAidPara createFromParcel(Parcel in) {
            return new EmvAidPara(in);
        }

        @Override
        public EmvAidPara[] newArray(int size) {
            return new EmvAidPara[size];
        }
    };

    public byte[] getAID() {
        return AID;
    }

    public void setAID(byte[] AID) {
        this.AID = AID;
    }

    public byte getAID_Length() {
        return AID_Length;
    }

    public void setAID_Length(byte AID_Length) {
        this.AID_Length = AID_Length;
    }

    public byte getAppSelIndicator() {
        return appSelIndicator;
    }

    public void setAppSelIndicator(byte appSelIndicator) {
        this.appSelIndicator = appSelIndicator;
    }

    public byte[] getTermAppVer() {
        return termAppVer;
    }

    public void setTermAppVer(byte[] termAppVer) {
        this.termAppVer = termAppVer;
    }

    public byte[] getTAC_Default() {
        return TAC_Default;
    }

    public void setTAC_Default(byte[] TAC_Default) {
        this.TAC_Default = TAC_Default;
    }

    public byte[] getTAC_Online() {
        return TAC_Online;
    }

    public void setTAC_Online(byte[] TAC_Online) {
        this.TAC_Online = TAC_Online;
    }

    public byte[] getTAC_Denial() {
        return TAC_Denial;
    }

    public void setTAC_Denial(byte[] TAC_Denial) {
        this.TAC_Denial = TAC_Denial;
    }

    public byte[] getTFL_Domestic() {
        return TFL_Domestic;
    }

    public void setTFL_Domestic(byte[] TFL_Domestic) {
        this.TFL_Domestic = TFL_Domestic;
    }

    public byte[] getTFL_International() {
        return TFL_International;
    }

    public void setTFL_International(byte[] TFL_International) {
        this.TFL_International = TFL_International;
    }

    public byte[] getThresholdValueDomestic() {
        return thresholdValueDomestic;
    }

    public void setThresholdValueDomestic(byte[] thresholdValueDomestic) {
        this.thresholdValueDomestic = thresholdValueDomestic;
    }

    public byte[] getThresholdValueInt() {
        return thresholdValueInt;
    }

    public void setThresholdValueInt(byte[] thresholdValueInt) {
        this.thresholdValueInt = thresholdValueInt;
    }

    public byte getMaxTargetDomestic() {
        return maxTargetDomestic;
    }

    public void setMaxTargetDomestic(byte maxTargetDomestic) {
        this.maxTargetDomestic = maxTargetDomestic;
    }

    public byte getMaxTargetPercentageInt() {
        return maxTargetPercentageInt;
    }

    public void setMaxTargetPercentageInt(byte maxTargetPercentageInt) {
        this.maxTargetPercentageInt = maxTargetPercentageInt;
    }

    public byte getTargetPercentageDomestic() {
        return targetPercentageDomestic;
    }

    public void setTargetPercentageDomestic(byte targetPercentageDomestic) {
        this.targetPercentageDomestic = targetPercentageDomestic;
    }

    public byte getTargetPercentageInt() {
        return targetPercentageInt;
    }

    public void setTargetPercentageInt(byte targetPercentageInt) {
        this.targetPercentageInt = targetPercentageInt;
    }

    public byte[] getDDOL() {
        return DDOL;
    }

    public void setDDOL(byte[] DDOL) {
        this.DDOL = DDOL;
    }

    public byte getDDOL_Length() {
        return DDOL_Length;
    }

    public void setDDOL_Length(byte DDOL_Length) {
        this.DDOL_Length = DDOL_Length;
    }

    public byte[] getTDOL() {
        return TDOL;
    }

    public void setTDOL(byte[] TDOL) {
        this.TDOL = TDOL;
    }

    public byte getTDOL_Length() {
        return TDOL_Length;
    }

    public void setTDOL_Length(byte TDOL_Length) {
        this.TDOL_Length = TDOL_Length;
    }

    public byte getcOnlinePinCap_b_DF18() {
        return cOnlinePinCap_b_DF18;
    }

    public void setcOnlinePinCap_b_DF18(byte cOnlinePinCap_b_DF18) {
        this.cOnlinePinCap_b_DF18 = cOnlinePinCap_b_DF18;
    }

    public byte[] getEC_TFL() {
        return EC_TFL;
    }

    public void setEC_TFL(byte[] EC_TFL) {
        this.EC_TFL = EC_TFL;
    }

    public byte[] getRFOfflineLimit() {
        return RFOfflineLimit;
    }

    public void setRFOfflineLimit(byte[] RFOfflineLimit) {
        this.RFOfflineLimit = RFOfflineLimit;
    }

    public byte[] getRFTransLimit() {
        return RFTransLimit;
    }

    public void setRFTransLimit(byte[] RFTransLimit) {
        this.RFTransLimit = RFTransLimit;
    }

    public byte[] getRFCVMLimit() {
        return RFCVMLimit;
    }

    public void setRFCVMLimit(byte[] RFCVMLimit) {
        this.RFCVMLimit = RFCVMLimit;
    }

    public byte[] getTermCap() {
        return termCap;
    }

    public void setTermCap(byte[] termCap) {
        this.termCap = termCap;
    }

    public byte[] getAddTermCap() {
        return addTermCap;
    }

    public void setAddTermCap(byte[] addTermCap) {
        this.addTermCap = addTermCap;
    }

    public byte[] getTransProp() {
        return transProp;
    }

    public void setTransProp(byte[] transProp) {
        this.transProp = transProp;
    }

    public byte[] getAcquirerID() {
        return acquirerID;
    }

    public void setAcquirerID(byte[] acquirerID) {
        this.acquirerID = acquirerID;
    }

    public byte[] getMerCateCode() {
        return merCateCode;
    }

    public void setMerCateCode(byte[] merCateCode) {
        this.merCateCode = merCateCode;
    }

    public byte[] getTermCountryCode() {
        return termCountryCode;
    }

    public void setTermCountryCode(byte[] termCountryCode) {
        this.termCountryCode = termCountryCode;
    }

    public byte getTerminalPriority() {
        return terminalPriority;
    }

    public void setTerminalPriority(byte terminalPriority) {
        this.terminalPriority = terminalPriority;
    }

    public byte getTermType() {
        return termType;
    }

    public void setTermType(byte termType) {
        this.termType = termType;
    }

    public byte getStatusCheck() {
        return statusCheck;
    }

    public void setStatusCheck(byte statusCheck) {
        this.statusCheck = statusCheck;
    }

    public byte[] getTrnCurrencyCode() {
        return trnCurrencyCode;
    }

    public void setTrnCurrencyCode(byte[] trnCurrencyCode) {
        this.trnCurrencyCode = trnCurrencyCode;
    }

    public byte getTrnCurrencyExp() {
        return trnCurrencyExp;
    }

    public void setTrnCurrencyExp(byte trnCurrencyExp) {
        this.trnCurrencyExp = trnCurrencyExp;
    }

    public byte getTransCateCode() {
        return transCateCode;
    }

    public void setTransCateCode(byte transCateCode) {
        this.transCateCode = transCateCode;
    }

    public byte[] getRiskManagement9F1D() {
        return riskManagement9F1D;
    }

    public void setRiskManagement9F1D(byte[] riskManagement9F1D) {
        this.riskManagement9F1D = riskManagement9F1D;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each array goes out with a length prefix, so arrays of any size, including empty ones,
     * arrive with the same length; each byte field carries one value. The flags are not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(AID);
        dest.writeByte(AID_Length);
        dest.writeByte(appSelIndicator);
        dest.writeByteArray(termAppVer);
        dest.writeByteArray(TAC_Default);
        dest.writeByteArray(TAC_Online);
        dest.writeByteArray(TAC_Denial);
        dest.writeByteArray(TFL_Domestic);
        dest.writeByteArray(TFL_International);
        dest.writeByteArray(thresholdValueDomestic);
        dest.writeByteArray(thresholdValueInt);
        dest.writeByte(maxTargetDomestic);
        dest.writeByte(maxTargetPercentageInt);
        dest.writeByte(targetPercentageDomestic);
        dest.writeByte(targetPercentageInt);
        dest.writeByteArray(DDOL);
        dest.writeByte(DDOL_Length);
        dest.writeByteArray(TDOL);
        dest.writeByte(TDOL_Length);
        dest.writeByte(cOnlinePinCap_b_DF18);
        dest.writeByteArray(EC_TFL);
        dest.writeByteArray(RFOfflineLimit);
        dest.writeByteArray(RFTransLimit);
        dest.writeByteArray(RFCVMLimit);
        dest.writeByteArray(termCap);
        dest.writeByteArray(addTermCap);
        dest.writeByteArray(transProp);
        dest.writeByteArray(acquirerID);
        dest.writeByteArray(merCateCode);
        dest.writeByteArray(termCountryCode);
        dest.writeByte(terminalPriority);
        dest.writeByte(termType);
        dest.writeByte(statusCheck);
        dest.writeByteArray(trnCurrencyCode);
        dest.writeByte(trnCurrencyExp);
        dest.writeByte(transCateCode);
        dest.writeByteArray(riskManagement9F1D);
    }
}
