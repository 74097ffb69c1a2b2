package com.dorvafen.yapi.card.industry;

interface SL4442Card {
    int open(in byte[] cmd, out byte[] rst);
    int close(in byte[] cmd, out byte[] rst);
    int isCardPresent(in byte[] cmd, out byte[] rst);
    int powerOn(in byte[] cmd, out byte[] rst);
    int powerOff(in byte[] cmd, out byte[] rst);
    int auth(in byte[] cmd, out byte[] rst);
    int readMM(in byte[] cmd, out byte[] rst);
    int writeMM(in byte[] cmd, out byte[] rst);
    int readPM(in byte[] cmd, out byte[] rst);
    int writePM(in byte[] cmd, out byte[] rst);
    int readSM(in byte[] cmd, out byte[] rst);
    int writeSM(in byte[] cmd, out byte[] rst);
}
