/*
 * Mutable state that PinCipher creates fresh for every call and passes to BlockCipher's init and
 * process methods.
 */
package com.dorvafen.ysdk.device.pinpad.cipher;

public class CipherState {
    public int mode;   /* 0 -> encrypt, 1 -> decrypt */
    public long[] keySchedule;  /* 算法密钥调度 */

    public CipherState() {
        this.mode = 1;
        keySchedule = new long[32];
    }
}
