package com.dorvafen.yapi.device.dukpt;

interface IDukpt {
    byte[] dukptCompute(int id, int algorithm, int keyUsage, int encType, int paddingType, in byte[] xferData, in byte[] ic);
    int dukptLoad(int id, String trustData, String ksn, int algorithm, int keyIndex);
    String getCurrentKsn(int id);
    int increaseKsn(int id);
}
