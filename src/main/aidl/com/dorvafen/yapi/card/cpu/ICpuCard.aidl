package com.dorvafen.yapi.card.cpu;

import com.dorvafen.yapi.card.cpu.APDUCmd;

interface ICpuCard {
    boolean isExist();
    int setPowerOn(out byte[] atr);
    void setPowerOff();
    int exchangeAPDUCmd(inout APDUCmd apduCmd);
    int exchangeCmd(out byte[] result, in byte[] cmd, int len);
}
