package com.dorvafen.yapi.card.cpu;

interface CPUTypeAHandler {
    int open(int timeout);
    int exchangeCmd(out byte[] result, in byte[] cmd, int len);
    void close();
}
