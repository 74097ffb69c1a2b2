/*
 * Certificate blacklist entry: a five-byte RID, an index and a serial number.
 */
package com.dorvafen.emv;

public class EmvStBlackCert {
    public byte[] szRID = new byte[5];
    public byte cIndex;
    public byte[] szSerialNum = new byte[3];
    public byte cResv;
}
