/*
 * Per-application terminal configuration held as public fixed-size buffers. Where a byte array has
 * a one-byte length companion, only that many leading bytes are used, and each field name carries
 * the EMV tag it holds.
 */
package com.dorvafen.emv;

public class EmvStTermAid {
	// 9F06
	public byte[] szAID_b_9F06 = new byte[16];
	public byte cAIDLen;
	public byte[] szLable_50 = new byte[16];
	public byte cLableLen;
	public byte[] szPreName_9F12 = new byte[16];
	public byte cPreNameLen;
	public short cPriority_87;//应用优先指示器
	public byte[] szAppVer_b_9F09 = new byte[2];
	public byte cKernelID;
	public byte[] szTACDefault_b_DF11 = new byte[8];
	public byte[] szTACRefuse_b_DF13 = new byte[8];
	public byte[] szTACOnline_b_DF12 = new byte[8];
	public byte[] szFloorLimit_b_9F1B = new byte[8];
	public byte[] szRanhold_b_DF15 = new byte[8];
	public byte cRanMaxPer_b_DF16;
	public byte cRanTarPer_b_DF17;
	public byte[] szDDOL_b_DF14 = new byte[256];
	/**
	 * This length is a signed byte, so a length of 200 is stored as -56 and must be masked with
	 * 0xFF; even then 255 is the most it can express for this 256-byte buffer.
	 */
	public byte cDDOLLen;
	public byte cOnlinePinCap_b_DF18;
	public byte cQuickChipSupport;
	public byte cASI_b_DF01;
	public byte[] sEcLimit_9F7B = new byte[8];
	
	public byte[] sRf_OfflineLimit_DF19 = new byte[8];//脱机交易限额
    public byte[] sRF_TxnLimit_DF20 = new byte[8];//读写器交易限额
    public byte[] sRf_CVMLimit_DF21 = new byte[8];//读写器CVM限额
    public byte[] cRiskManage_aid_9F1D = new byte[8];//根据AID区分的风控检查
	
	public byte[] cResv = new byte[64];
	public byte[] szTermCap_b_9F33 = new byte[3];
	public byte[] szTerCap_9F66 = new byte[4];//VISA PAYWAVE终端交易属性
}
