/*
 * Card blacklist entry: index, length and a ten-byte card number buffer.
 */
package com.dorvafen.emv;

public class EmvStBlackCard {
    public byte cIndex;
    public byte cLen;
    public byte cResv;
    public byte[] szCardNo = new byte[10];
}
