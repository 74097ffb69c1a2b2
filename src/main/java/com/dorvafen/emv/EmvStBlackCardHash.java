/*
 * Hash key and hash buffers, plus the key's length byte.
 */
package com.dorvafen.emv;

public class EmvStBlackCardHash {
    public byte[] szHashKey = new byte[17];
    public byte[] szHash = new byte[33];
    public byte cHashKeyLen;
}
