package com.dorvafen.yapi.device.ped;

interface IPed {
    byte[] calcKCV(int keyType, int keyId);
    int calcMAC(int keyId, int macType, int mode, in byte[] data, in byte[] iv, out byte[] mac);
    int calculateDes(int keyType, int keyId, int flag, int mode, in byte[] data, in byte[] iv, out byte[] outData);
    int deleteKey(int keyId, int keyType);
    boolean format();
    int generateRSAKeyPair(int keyId, int keyBits);
    byte[] getRSAPublicModulesKey(int keyId);
    int injectEncryptIpek(int rsaKeyId, int dukptNum, in byte[] encIpek, in byte[] checkData, in byte[] ksnData);
    int injectHashKey(int rsaKeyId, int hashKeyId, in byte[] encKey, in byte[] checkData);
    boolean isKeyExist(int keyType, int keyId);
    int loadEncryptMainKey(int tekId, int keyId, in byte[] encryptData, in byte[] checkData);
    int loadMainKey(int keyId, in byte[] key, in byte[] checkData);
    int loadPlainWorkKey(int keyType, int wkeyId, in byte[] key, in byte[] checkData);
    boolean loadRSAPrivateKey(int keyId, in byte[] modulesData);
    boolean loadRSAPublicKey(int keyId, in byte[] modulesData);
    int loadTEK(int keyId, in byte[] keyData, in byte[] checkData);
    int loadWorkKey(int keyType, int mkeyId, int wkeyId, in byte[] key, in byte[] checkData);
    byte[] readRSAPrivateKey(int keyId);
    byte[] readRSAPublicKey(int keyId);
}
