package com.dorvafen.emv;

/**
 * One TLV item. tag and data are fixed buffers, and tagLen and dataLen give how much of each is
 * used. Those two fields have package access, so only code in com.dorvafen.emv can set them.
 */
public class EmvStTlvData
{
	public byte[] tag = new byte[8];
	int	tagLen;
	
	/**
	 * dataLen can range from 0 to 1024.
	 */
	public byte[] data = new byte[1024];
	int	dataLen;	
}
