/*
 * Callback contract through which EMV processing asks the host application for user interaction:
 * showing card numbers, messages and warnings; collecting amounts and online or offline PINs;
 * choosing an application, account or language; and reporting card status. Each method returns an
 * int status. Results come back through arrays the caller passes in, such as pnSelIndex, pnAccount
 * or pPinBlock, because Java has no out parameters.
 */
package com.dorvafen.emv;

public interface EmvFuncUI {
    int DispCard(byte[] pszCardNo);
    int InputOnlinePin(byte[] pPinBlock, byte[] pszCardNo);
    int InputPin(byte[] pPinBlock, byte[] pszCardNo, byte cType, byte[] pszMessage);
    int InputOfflinePin(EmvStXmRsaPublicKey pubKey,int mod_len,byte cPinTryCnt, byte[] pszReTry);
    int GetOnlinePin(byte[] o,byte[] pszCardNo,byte[] pszAID);
    int GetAmount(byte[] pszAmount);
    int InputAmount(byte[] pszTipAmount, byte cTipMode);
    int UpdateServiceAmount(byte[] pszServiceData, byte[] pszAmountNew, byte[] pszAmountOld);
    int CheckServiceBlackList(byte[] szIssuer, byte[] szCardMedia);
    int CardStatus();
    int DispMesg(byte[] pszMessage);
    int DispWarn(byte[] pszMessage);
    int SelectAccount(int[] pnAccount);
    int SelectApp(EmvStICCAID[] apps, int nCount, int[] pnSelIndex);
    int SelectEC();
    int Beep(int bps);
    int RfGetCard(int nTimeOut);
    int SelectLan(byte[] ps_Lang);
    int ShankaDel(int time);
    int DispOffPin(int tryCount);

    int GetServiceDirectory(byte[] szServiceInfo);            // retrieve service directory
    int ConfirmCert(byte[] szCert, byte iLangID);
    int IssVoiceRef(byte[] szVoiceInfo);                      // voice reference
    int RupayCallBackProc(int iMethod, byte[] szInData, byte[] szOutData);
}
