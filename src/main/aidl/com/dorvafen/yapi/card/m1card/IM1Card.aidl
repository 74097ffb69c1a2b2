package com.dorvafen.yapi.card.m1card;

interface IM1Card {
    int open();
    int close();
    byte[] getUid();
    int authority(int keystoreid, int index, in byte[] pwd, inout byte[] uid);
    int readBlock(int blockNo, out byte[] blockData);
    int writeBlock(int blockNo, inout byte[] blockData);
    int operateBlock(int cmd, int block, in byte[] value, int sourceBlock);
}
