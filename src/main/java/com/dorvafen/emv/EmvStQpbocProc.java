/*
 * Plain holder of contactless settings and counters: two long amounts, several byte flags, and
 * three failure time and count fields.
 */
package com.dorvafen.emv;

public class EmvStQpbocProc {

    public long lQpass_Amount;
    public byte bQpass;
    public byte bCdcvm;
    public byte bQpboc_path;
    public byte bQuick;
    public byte bQsign;
    public byte bSet;
    public long lQsign_Amount;
    public byte bQbina;
    public byte bQbinb;
    public byte bEctype;
    public byte bTest;
    public int nQfail_time;
    public int nQfailcount;
    public int nQfail_totaltime;
}
