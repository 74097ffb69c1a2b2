package com.dorvafen.yapi.card.cpu;

import com.dorvafen.yapi.card.cpu.APDUCmd;

interface ICpuRFCard {
    int open();
    void close();
    boolean isExist();
    int getUid(out byte[] uid);
    int getAts(out byte[] ats);
    int exchangeAPDUCmd(inout APDUCmd apduCmd);
    int exchangeCmd(out byte[] recv, in byte[] send, int len);
}
