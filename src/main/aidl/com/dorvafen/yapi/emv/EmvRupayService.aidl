package com.dorvafen.yapi.emv;

interface EmvRupayService {
    int addPRMacqKeyParam(String paramData);
    int addServiceParam(String paramData);
    void clearPRMacqKeyParam();
    void clearServiceParam();
    List<String> getRuPayPRMacqKeyParaList();
    List<String> getRuPayServiceParaList();
}
