/*
 * Exposes the EMV kernel to Java as static native methods, and the class itself holds no Java
 * state. Results come back as the int return value or through byte arrays, int arrays and EmvSt…
 * or RuPay… record objects that the caller creates and passes in. Java passes primitives by value,
 * so an int[] parameter is the only way these signatures let native code hand back an extra
 * integer. Calls throw UnsatisfiedLinkError unless a library that implements them is loaded. In
 * this package only NativeClassPub loads one, in its static initializer, and its load_dll also
 * calls EMV_SetFileNameDefault.
 */
package com.dorvafen.emv;

public class NativeClassEmv {

    private static String LOG_TAG = "lib.emv";


    /**
     * This method is declared void, so anything it produces can only reach the caller as bytes
     * written into pszVer. The caller must allocate that array large enough beforehand, because
     * native code cannot replace an array reference passed to it.
     */
    public static native void EMV_Version(byte[] pszVer);

    public static native int emv_init(int iMode, byte[] abCap);

    public static native int emv_ver();

    public static native int EMV_SetKernelMode(int iKernelMode);

    public static native int EMV_SetFunP(EmvFuncUI pEmvFuncUi, EmvFuncComm pEmvFuncComm);

    public static native int Emv_SetTerminalParam(EmvStTermParam stTermParam);

    public static native int Emv_SetTerminalParamByTlv(byte[] pszTlvTermParam, int nParamLen);

    public static native int Emv_GetTerminalParam(EmvStTermParam stTermParam);

    public static native int Emv_SetICS(EmvStICS stICS);

    public static native int SetAuthAmt(byte[] pszAmt);

    public static native int GetTSIIsSet(int nTSIBit);

    public static native int GetTVRIsSet(int nTVRBit);

    public static native int EMV_Start(EmvStEmvProc stEmvProc);

    public static native int EMV_Trans(EmvStEmvProc stEmvProc);

    /**
     * Five byte arrays go in, and pnTransResult is one of them. pnDDA_TYPE is an int[] because an
     * int parameter could not carry a value back to the caller beside the return code.
     */
    public static native int UpCard_Deal(byte[] pszData, byte[] pszLineData, byte[] pszOldData, byte[] pszNewData, byte[] pnTransResult, int[] pnDDA_TYPE);

    /**
     * bCycle and bUsed are signed Java bytes, so a value above 127 must be passed in its signed
     * form. For example, 0xFF is written as (byte) -1.
     */
    public static native int PBOC_ReadTransLog(byte bCycle, byte bUsed, byte[] pTransLog, int[] pnLen);

    public static native int Emv_GetErrMSG(byte[] pszData);

    public static native int Init_AID();

    public static native int Emv_AddAID(EmvStTermAid stTermAid, int bEncrypted);

    public static native int EMV_GetAid(byte[] pszAid, int nAidLen, EmvStTermAid stTermAid, int[] pbEncrypted);

    public static native int EMV_SetFileName(EmvStEmvFile pstEmvFile);

    public static native int EMV_GetFileName(EmvStEmvFile pstEmvFile);

    /**
     * This overload has a no-argument Emv_GetAIDNum that returns an int. Because the native name
     * is overloaded, JNI binds each form through a separate signature-mangled symbol, so the
     * library must export both.
     */
    public static native void Emv_GetAIDNum(int[] pnAIDNum);

    public static native int Emv_DelAID(byte[] pszAid, int nAidLen);

    public static native int EMV_SetFileNameDefault();

    public static native int EMV_GetAidByIndex(EmvStTermAid stTermAid, int index);

    /**
     * bRfid is a signed byte like the PBOC_ReadTransLog flags. pszLibPath is passed as raw bytes,
     * so the caller chooses its encoding.
     */
    public static native int EMV_Rf_PreProcess(EmvStEmvProc stEmvProc, byte[] pszLibPath, byte bRfid);

    public static native int EMV_Rf_Trans(EmvStEmvProc stEmvProc);

    public static native int EMV_Rf_End();

    public static native int EMV_Rf_Final(EmvStEmvProc stEmvProc);

    public static native int SetRFTerminalConfig(EmvStatusCheck stStatus);

    public static native int AMEX_SetRestartFlag(int emvStatus);

    public static native int Init_DRL();

    public static native int EMV_AddDRL(EmvStTermDRL stTermAid, int bEncrypted);

    public static native int QPSParamUpdate(byte[] aucTData, int iParamlen, int aucTransNo, int iDRLIndex, byte[] aucQPSMode, int aucModeLen, byte[] aucQPSModeOut);

    public static native int QPSNeedPINSign(int amount, byte[] aucNpsData);

    public static native int RuPay_iIsExecFullOnline(byte[] aucIin, int iStatus);

    public static native int RuPay_iInitPRMacqKeyFile();

    public static native int RuPay_iAddPRMacqKey(RuPayPRMacqKeyData stData, int iLen);

    public static native int RuPay_iDelPRMacqKey(RuPayPRMacqKeyData stData);

    public static native int RuPay_iGetPRMacqKeyNum();

    public static native int RuPay_iGetPRMacqKeyByIndex(RuPayPRMacqKeyData stData, int iIndex);

    public static native int RuPay_iInitServiceFile();

    public static native int RuPay_iAddService(RuPayServiceData stData, int iLen);

    public static native int RuPay_iDelService(byte[] aucSrId, int iLen);

    public static native int RuPay_iGetServiceNum();

    public static native int RuPay_iGetServiceByIndex(RuPayServiceData stData, int iIndex);

    public static native int SetKernelLogSwitch(int iSwitch);

    public static native int EMV_CAPK(byte[] pszCAPK, int[] pnLength);

    public static native int Emv_AddCAPK(EmvStCapk stCapk, int bOnchip);

    public static native int Emv_DelCAPK(byte[] sRID, int nKeyIndex);

    /**
     * bOnchip is an int[] rather than an int so that native code is able to write a value back
     * into it.
     */
    public static native int EMV_GetCAPK(byte[] sRID, byte[] sKeyIndex, EmvStCapk stAppCapk, int[] bOnchip);

    public static native int EMV_GetCAPKByIndex(EmvStCapk stAppCAPK, int nIndex);

    /**
     * This follows the same overload pattern as Emv_GetAIDNum. The void form can report only
     * through nCAPKNum, and the next declaration returns an int instead.
     */
    public static native void Emv_GetCAPKNum(int[] nCAPKNum);

    public static native int Emv_GetCAPKNum();

    public static native int Init_CAPK();

    public static native int EMV_AID();

    public static native int Ex_TLV_Count(byte[] inData, int inDataLen, int[] outItemNumber);

    /**
     * TLVStruct is allocated by the caller, so its length caps how many entries native code can
     * store: JNI writes past the end throw ArrayIndexOutOfBoundsException. outItemNumber is an
     * int[] for the same by-value reason as the other out slots.
     */
    public static native int Ex_TLV_Unpack_Data(EmvStTlvData[] TLVStruct, byte[] inBuf, int inBufLen, int[] outItemNumber);

    public static native int Ex_TLV_IsDuplicates(EmvStTlvData[] TLVStruct, int inItemNumber, byte[] inTag);

    public static native int Ex_TLV_GetDataFromTlv(EmvStTlvData[] TLVStruct, int inItemNumber, byte[] inTag, byte[] outBuf, int[] outLen, int[] outEntryOffset);

    public static native int Ex_TLV_GetTagOff(byte[] TLVData, byte[] inTag, int iTLVDataLen, int[] iTagOff, int[] iTagLen);

    public static native int Ex_TLV_GetDataByTag(byte[] inBuf, byte[] inTag, int inTagLen, byte[] outBuf, int[] outLen);

    public static native int Ex_TLV_Pack_Data(byte[] inTag, byte[] inValue, byte[] outBuf, int inBufLen, int[] outBufLen);

    public static native int Ex_TLV_Parse_Tag(byte[] inBuf, byte[] outBuf);

    public static native int Ex_TLV_GetDataByTagandTmplt(byte[] inTemplate, byte[] inTmpltTag, byte[] inTag, int nTagLen, byte[] outBuf, int[] outLen);

    public static native int PackEmvData(byte[] outBuf, byte[] inTag, int inTagLen, int[] outBufLen);

    public static native int GetEmvData(byte[] inTag, byte[] outBuf, int[] outLen);

    public static native int Init_TransLog();

    public static native int Init_CardBL();

    public static native int Init_CertBL();

    public static native int Emv_AddAIDOtherParam(EmvStTermAidOther stTermAidOther, int bEncrypted);

    public static native int Emv_GetAidOtherParam(EmvStTermAidOther stTermAidOther, int nIndex);

    public static native int Init_AIDOther();

    public static native int Emv_AddCardBL(EmvStBlackCard stCard, int index);

    public static native int EMV_FindCardBL(EmvStBlackCard stCard);

    public static native int EMV_GetCardBLnum();

    public static native int EMV_GetCardBLbyIndex(EmvStBlackCard stCard, int index);

    public static native int Emv_DelCardBL(EmvStBlackCard stCard);

    public static native int Emv_AddCertBL(EmvStBlackCert stBlackCert, int bEncrypted);

    public static native int EMV_FindCertBL(EmvStBlackCert stBlackCert);

    public static native int Emv_DelCertBL(EmvStBlackCert stBlackCert);

    public static native int EMV_GetdrlNums();

    public static native int Emv_Qpboc_set(EmvStQpbocProc stQpbocProc);

    public static native int EMV_End();

    public static native int EMV_Final(EmvStEmvProc stResult);

    /**
     * This is the int-returning twin of the void Emv_GetAIDNum(int[]) declared above, and it needs
     * its own exported native symbol.
     */
    public static native int Emv_GetAIDNum();

    public static native int EMV_Rffail_Trans(EmvStEmvProc stEmvProc, int failbit);

    public static native int Init_CardBLMac();

    public static native int Emv_AddCardBLMac(EmvStBlackCardMac stCard, int index);

    public static native int Emv_DelCardBLMac(EmvStBlackCardMac stCard);

    public static native int EMV_GetCardBLMacNum();

    public static native int Init_CardBLHash();

    public static native int Emv_AddCardBLHash(EmvStBlackCardHash stCard, int index);

    public static native int Emv_DelCardBLHash(EmvStBlackCardHash stCard);

    public static native int EMV_GetCardBLHashnum();

    public static native int Emv_ISErrCode(int errcode);

}
