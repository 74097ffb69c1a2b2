package com.dorvafen.yapi.emv;

import android.os.Bundle;

interface OnEmvProcessListener {
    void onGetCardResult(int retCode, in Bundle bundle);
    void inputAmount(int type);
    void onSelApp(in List<String> appNameList, boolean isFirstSelect);
    void onConfirmCardNo(String cardNo);
    void onCardHolderInputPin(boolean isOnlinePin, int leftTimes);
    void onPinPress(byte keyCode);
    void onCertVerify(String certName, String certInfo);
    void onOnlineProc(in Bundle data);
    void onFinish(int retCode, in Bundle data);
    void onSetAIDParameter(String aid);
    void onSetCAPubkey(String rid, int index, int algMode);
    void onTRiskManage(String pan, String panSn);
    void onSelectLanguage(String language);
    void onSelectAccountType(in List<String> accountTypes);
    void onIssuerVoiceReference(String data);
    void onContactlessOnlinePlaceCardMode(int mode);
    void onDisplayOfflinePin(int count);
    void onDisplayMessage();
    void onUpdateServiceAmount(String data);
    void onCheckServiceBlackList(String pan, String amount);
    void onGetServiceDirectory(in byte[] dir);
    void onRupayCallback(int type, in Bundle data);
}
