package com.dorvafen.yapi.card.psam;

import com.dorvafen.yapi.card.cpu.APDUCmd;

interface IPSAM {
    int select(byte psamIndex);
    int setBaud(int baud);
    boolean powerOn(out byte[] atr);
    void powerOff();
    int exchangeAPDUCmd(inout APDUCmd cmd);
    int exchangeCmd(out byte[] respAPDU, in byte[] cmdAPDU, int cmdLen);
}
