package com.dorvafen.yapi.card.industry;

import com.dorvafen.yapi.card.industry.IndustryCardCmd;

interface IndustryCardHandler {
    boolean setPowerOn(out byte[] atr);
    void setPowerOff();
    void setPower(int timeout);
    String getCardType();
    int exchangeCmd(out byte[] buff, in byte[] cmdIn, int cmdInLen);
    int exchangeCmdTimeOut(out byte[] buff, in byte[] cmdIn, int cmdInLen, int timeout);
    int exchangeIndustryCardCmd(inout IndustryCardCmd cmd);
    void setRFLevel(int thresholdA, int cfgA, int thresholdB, int cfgB, int gsp);
}
