/*
 * Mutable settings holder built through the static factory a(). Each setter overwrites one field,
 * and no setter checks its value, so 0 or a null image passes through unchanged.
 */
package com.jieli.jl_bt_ota.model;

/**
 * Settings of one OTA run, set through the single-letter setters BluetoothPrinterService calls.
 * JlOtaManager reads m (MTU to ask for), o (firmware bytes per data command), r (reply timeout in
 * ms) and n (the firmware image); BluetoothPrinterService reads s (reconnect allowed) through l();
 * q, p and u are kept as given.
 */
public class a_2 {
    private int q;
    private boolean reconnect;
    /**
     * The MTU (23), timeout (3000 ms) and block size (128) defaults hold until m, r or o runs.
     */
    private int mtu = 23;
    private int timeoutMs = 3000;
    private int blockSize = 128;
    private boolean p;
    private boolean u;
    /**
     * The array is kept by reference, so later changes to the caller's array show through
     * getFirmware.
     */
    private byte[] firmware;

    public static a_2 a() {
        return new a_2();
    }

    public void q(int value) {
        q = value;
    }

    public void s(boolean value) {
        reconnect = value;
    }

    public void m(int value) {
        mtu = value;
    }

    public void r(int value) {
        timeoutMs = value;
    }

    public void o(int value) {
        blockSize = value;
    }

    public void p(boolean value) {
        p = value;
    }

    public void u(boolean value) {
        u = value;
    }

    public void n(byte[] value) {
        firmware = value;
    }

    /**
     * Returns the flag set through s(); there is no separate field behind l().
     */
    public boolean l() {
        return reconnect;
    }

    public int getMtu() {
        return mtu;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
