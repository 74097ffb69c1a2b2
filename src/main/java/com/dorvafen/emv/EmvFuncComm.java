/*
 * Callback contract for powering a card link up and down and exchanging command and response
 * buffers.
 */
package com.dorvafen.emv;

public interface EmvFuncComm {
    int PowerUp();
    int PowerDown();
    int CommRW(byte[] sndbuf,int sndLen,byte[] rcvbuf,int[] rcvLen);
}
