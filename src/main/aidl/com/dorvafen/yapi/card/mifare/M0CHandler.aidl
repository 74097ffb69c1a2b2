package com.dorvafen.yapi.card.mifare;

interface M0CHandler {
    boolean open();
    boolean close();
    void read(in byte[] inbuf, out byte[] outbuf);
    void write(in byte[] inbuf, out byte[] outbuf);
    void writeCompatible(in byte[] inbuf, out byte[] outbuf);
    void auth1(in byte[] inbuf, out byte[] outbuf);
    void auth2(in byte[] inbuf, out byte[] outbuf);
}
