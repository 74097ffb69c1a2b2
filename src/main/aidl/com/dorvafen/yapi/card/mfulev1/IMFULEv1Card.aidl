package com.dorvafen.yapi.card.mfulev1;

interface IMFULEv1Card {
    boolean open();
    boolean close();
    byte[] getVersion();
    int read(int block, out byte[] outData);
    int fastRead(int block, int endBlock, out byte[] outData);
    int write(int block, in byte[] data);
    int compatibleWrite(int block, in byte[] value, int key);
    int readCount(int block, out byte[] data);
    int increaseCount(in byte[] key, out byte[] data);
    int auth(in byte[] key, out byte[] rnd);
    int readSign(out byte[] signature);
    int detectTear(int block, out byte[] data);
    int vcsl(in byte[] key, in byte[] rnd, out byte[] block);
}
