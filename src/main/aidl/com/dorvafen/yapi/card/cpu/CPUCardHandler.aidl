package com.dorvafen.yapi.card.cpu;

import com.dorvafen.yapi.card.cpu.APDUCmd;

interface CPUCardHandler {
    int setPowerOn(out byte[] atr);
    void setPowerOff();
    boolean active();
    boolean halt();
    int exchangeAPDUCmd(inout APDUCmd apduCmd);
    int exchangeCmd(out byte[] recv, in byte[] send, int len);
}
