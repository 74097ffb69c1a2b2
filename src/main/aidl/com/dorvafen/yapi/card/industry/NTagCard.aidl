package com.dorvafen.yapi.card.industry;

interface NTagCard {
    boolean open();
    boolean close();
    void getVersion(in byte[] paramA, out byte[] paramB);
    void read(in byte[] paramA, out byte[] paramB);
    void readFast(in byte[] paramA, out byte[] paramB);
    void write(in byte[] paramA, out byte[] paramB);
    void writeCompatible(in byte[] paramA, out byte[] paramB);
    void readCount(in byte[] paramA, out byte[] paramB);
    void readSign(in byte[] paramA, out byte[] paramB);
    void authPwd(in byte[] paramA, out byte[] paramB);
}
