/*
 * Working state for one transaction. EMV data and field 55 sit in fixed buffers next to their used
 * lengths, alongside transaction type and mode, PIN, issuer response and result flags. nEmvDataLen
 * and nField55Len must stay within the 8000- and 1024-byte capacities.
 */
package com.dorvafen.emv;

public class EmvStEmvProc {
    public byte[] pszEmvData = new byte[8000];
    public int nEmvDataLen ;
    public int nEmvTransSerial;
    public int eInputAMT;
    public byte cTransType;
    public byte cTransMode;
    public byte[] szPin = new byte[16];
    public byte[] pszField55 = new byte[1024];
    public int nField55Len;
    public byte[] szResponse = new byte[32];//issuer res inf，for  ECs
    public int nRet;
    public int nOnlineRes;
    public int nCvmFlag;
    public byte bForceOnline;
    public boolean bAdvice;
    public boolean bSignatrue;
    public byte[] pszOtherTlvParam = new byte[512];
    public int iOtherTlvParamLen;
    public byte cForceAACSign;  // |0x1->force AAC after DDA if DDA successful
    // |0x2->force AAC
    public int nEmvRet;
}
