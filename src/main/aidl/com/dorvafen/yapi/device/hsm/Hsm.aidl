package com.dorvafen.yapi.device.hsm;

interface Hsm {
    byte[] encryptPubKey(in byte[] data, in byte[] key);
    byte[] decryptPriKey(in byte[] data, in byte[] key);
}
