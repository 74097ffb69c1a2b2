/*
 * Extended per-application data keyed by a 16-byte AID, with a default TDOL and two reserved
 * blocks, each paired with a one-byte used length.
 */
package com.dorvafen.emv;

public class EmvStTermAidOther {
	//----------------  扩展参数 ------------------//
	public byte[] szAID_b_9F06 = new byte[16];
	public byte cAIDLen;
	public byte[] szTDOL_b = new byte[252];//TDOL默认
	public byte cTDOLLen;//TDOL长度
	public byte[] cResv = new byte[256];
	public byte cResvLen;//Resv长度
	public byte[] cResvChip = new byte[256];
	public byte cResvChipLen;//ResvChip长度

}
