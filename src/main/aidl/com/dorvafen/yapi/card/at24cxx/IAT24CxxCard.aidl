package com.dorvafen.yapi.card.at24cxx;

interface IAT24CxxCard {
    int open();
    int close();
    int setType(int type);
    int getType();
    int setPin(int addrPin);
    int getPin();
    int read(int addr, int len, out byte[] rdata);
    int write(int addr, in byte[] wdata, int len);
}
