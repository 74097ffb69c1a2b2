package com.dorvafen.yapi.card.sle4442;

interface ISLE4442Card {
    boolean open();
    boolean close();
    int present();
    int powerOn(out byte[] rxRestet);
    int powerOff();
    int auth(int verifyKey, in byte[] keyValue, int timeout);
    int mmRead(int secretAreaAddr, int addrLen, out byte[] data);
    int mmWrite(int secretAreaAddr, in byte[] writeData, int writeDataLen);
    int pmRead(int secretAreaAddr, int addrLen, out byte[] data);
    int pmWrite(int secretAreaAddr, in byte[] writeData, int writeDataLen);
    int smRead(int mainZoneAddr, int addrLen, out byte[] data);
    int smWrite(int mainZoneAddr, in byte[] writeData, int writeDataLen);
}
