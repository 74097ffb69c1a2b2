package com.dorvafen.yapi.device.pinpad;

interface SecureArea {
    byte[] OclEncByWkey(int wkeyIndex, in byte[] octopusRand, in byte[] data, int encRandNumBitlen, int encMode);
    boolean loadOclEncryptWkey(int wkeyIndex, in byte[] octopusRand, in byte[] priKeyData, int keyEccInfo, int keyEccAppid);
    byte[] OclsecureRandom();
}
