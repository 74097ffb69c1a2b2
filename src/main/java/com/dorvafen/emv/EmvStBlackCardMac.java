/*
 * MAC value and MAC key buffers of nine and seventeen bytes.
 */
package com.dorvafen.emv;

public  class EmvStBlackCardMac {
    public byte[] szMacValue = new byte[9];
    public byte[] szMacKey = new byte[17];
}
