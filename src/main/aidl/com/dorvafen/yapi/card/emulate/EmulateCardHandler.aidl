package com.dorvafen.yapi.card.emulate;

interface EmulateCardHandler {
    int open();
    int config(in byte[] pszSendBuf, in byte[] pszRecvBuf);
    int process();
    int close();
}
