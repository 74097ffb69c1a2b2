package com.dorvafen.yapi.card.mifare;

interface M1CardHandler {
    int authority(int authMode, int sectorNo, in byte[] password, inout byte[] uid);
    int readBlock(int blockNo, out byte[] blockValue);
    int writeBlock(int blockNo, in byte[] blockValue);
    int operateBlock(int operType, int blockNo, in byte[] magValue, int destAddr);
}
