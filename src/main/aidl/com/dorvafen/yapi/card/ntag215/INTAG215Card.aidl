package com.dorvafen.yapi.card.ntag215;

interface INTAG215Card {
    boolean open();
    boolean close();
    byte[] getVersion();
    int read(int numOfPage, out byte[] data);
    int fastRead(int startNumOfPage, int endNumOfPage, out byte[] data);
    int write(int numOfPage, in byte[] data);
    int compatibleWrite(int numOfPage, in byte[] data, int dataLen);
    int readCount(int numOfCount, out byte[] data);
    int readSign(out byte[] data);
    int auth(in byte[] key, out byte[] data);
}
