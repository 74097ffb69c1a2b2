/*
 * Sixteen 256-byte buffers, each naming one kernel data file: terminal and ICS settings, CAPKs,
 * AIDs, card and certificate blacklists, logs, BIN tables and others. The size matches
 * EmvInterface.MAXLEN_FILENAME, so every name must fit within 256 bytes.
 */
package com.dorvafen.emv;

public class EmvStEmvFile {
    public byte[] szFile_Terminal = new byte[256];
    public byte[] szFile_Ics = new byte[256];
    public byte[] szFile_CAPK = new byte[256];
    public byte[] szFile_AID = new byte[256];
    public byte[] szFile_AidOther = new byte[256];
    public byte[] szFile_Card_BlackList = new byte[256];
    public byte[] szFile_Cert_BlackList = new byte[256];
    public byte[] szFile_Card_BlackList_Hash = new byte[256];
    public byte[] szFile_Log = new byte[256];
    public byte[] szFile_RfFail = new byte[256];
    public byte[] szFile_BinA = new byte[256];
    public byte[] szFile_BinB = new byte[256];
    public byte[] szFile_BinC = new byte[256];
    public byte[] szFile_RuPayService = new byte[256];
    public byte[] szFile_RuPayPRMacqKey = new byte[256];
    public byte[] szFile_DRL = new byte[256];

}
