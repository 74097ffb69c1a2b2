package com.dorvafen.yapi.card.mfulc;

interface IMFULCCard {
    boolean open();
    boolean close();
    int auth1(out byte[] key);
    int auth2(in byte[] key, out byte[] rndB);
    int read(int block, out byte[] outData);
    int write(int block, in byte[] data);
    int writeCompatible(int block, in byte[] data, int len);
}
