/*
 * One candidate application, the element type EmvFuncUI.SelectApp receives. It holds the AID,
 * label and preferred name in 32-byte buffers, each with its own length field.
 */
package com.dorvafen.emv;

public class EmvStICCAID {
    public byte[] szAID_4F = new byte[32];
    public int nAIDLen;
    public byte[] szLable_50 = new byte[32];
    public int nLableLen;
    public byte[] szPreName_9F12 = new byte[32];
    public int nPreNameLen;
    public int cPriority_87;                //Application 2 0xFF:Refuse! Not 0xFF:Priority1,Priority2
    public int nIndex;
    public byte[] szResv = new byte[32];
}
