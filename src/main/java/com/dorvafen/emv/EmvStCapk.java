/*
 * Certificate-authority public key record with fixed-size modulus, exponent and checksum arrays,
 * each paired with a separate length field. The modulus capacity comes from
 * EmvInterface.MAXLEN_MODULUS.
 */
package com.dorvafen.emv;

public class EmvStCapk {
    public byte[] szRID_b_9F06 = new byte[5];
    public byte cCAPKIndex_b_9F22;
    public byte[] szCAPKExpire_n_DF05 = new byte[4];
    public byte cCAPKFlag_b_DF07;
    public byte cCAPKHashFlag_b_DF06;
    public byte[] szCAPKMod_b_DF02 = new byte[EmvInterface.MAXLEN_MODULUS];
    public int cCAPKModLen;
    public byte[] szCAPKExponent_b_DF04 = new byte[3];
    public int cCapkExpLen;
    public byte[] szCAPKCheckSum_b_DF03 = new byte[20];
    public byte cCheckSumLen;
}
