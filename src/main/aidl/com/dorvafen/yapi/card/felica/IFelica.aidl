package com.dorvafen.yapi.card.felica;

import com.dorvafen.yapi.card.felica.FelicaCmd;

interface IFelica {
    boolean powerOn();
    boolean powerOff();
    int exchangeCmd(out byte[] buff, in byte[] cmdIn, int cmdInLen);
    int exchangeCmdTimeOut(out byte[] buff, in byte[] cmdIn, int cmdInLen, int timeout);
    int exchangeIndustryCardCmd(inout FelicaCmd cmd);
    int setRFLevel(int poll_a_lv, int poll_a_h, int poll_b_lv, int poll_b_h, int rf_gain);
    int setStrength(int st);
}
