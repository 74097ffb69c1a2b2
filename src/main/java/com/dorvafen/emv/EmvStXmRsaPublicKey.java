package com.dorvafen.emv;

/**
 * Key buffers sized for up to 2048 bits: 256 bytes × 8 = 2048. A 1024-bit key fills 128 bytes, and
 * uiBits gives the size in use.
 */
public class EmvStXmRsaPublicKey {
	// 最大支持2048     256 * 8 bit     
	byte[] ucModulus = new byte[256];
	byte[] ucExponent = new byte[256];
	int uiBits;   /*Module/Exponent bits*/
}
