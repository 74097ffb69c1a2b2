package com.dorvafen.emv;

/**
 * Contactless limit set for one application ID. Each getter returns the held array itself, not a
 * copy, so a caller that writes into it changes this object.
 */
public class EmvStTermDRL {

	private byte[] Appid = new byte[16];
	private byte AppidLen;
	private byte Kernal_type;
	/**
	 * The three limits below are 6 bytes, against 8 in EmvStTermAid and 7 in EmvStatusCheck, so
	 * copy with explicit lengths.
	 */
	private byte[] DRL_ConfigCheck = new byte[2];

	private byte[] DRL_Contactless_Transation_Limit = new byte[6];
	private byte[] DRL_Contactless_Floor_Limit = new byte[6];
	private byte[] DRL_Contactless_CVM_Limit = new byte[6];

	
	/**
	 * @return the appid
	 */
	public byte[] getAppid() {
		// Writes through the returned array change this object. AppidLen, not the array length,
		// says how many bytes are used.
		return Appid;
	}




	/**
	 * @return the appidLen
	 */
	public byte getAppidLen() {
		return AppidLen;
	}




	/**
	 * @return the dRL_ConfigCheck
	 */
	public byte[] getDRL_ConfigCheck() {
		return DRL_ConfigCheck;
	}




	/**
	 * @return the dRL_Contactless_CVM_Limit
	 */
	public byte[] getDRL_Contactless_CVM_Limit() {
		return DRL_Contactless_CVM_Limit;
	}




	/**
	 * @return the dRL_Contactless_Floor_Limit
	 */
	public byte[] getDRL_Contactless_Floor_Limit() {
		return DRL_Contactless_Floor_Limit;
	}




	/**
	 * @return the dRL_Contactless_Transation_Limit
	 */
	public byte[] getDRL_Contactless_Transation_Limit() {
		return DRL_Contactless_Transation_Limit;
	}




	/**
	 * @return the kernal_type
	 */
	public byte getKernal_type() {
		return Kernal_type;
	}




	/**
	 * @param appid the appid to set
	 */
	public void setAppid(byte[] appid) {
		// Keeps the caller's reference, so later changes by the caller show up here. Any length is
		// accepted, and null makes getAppid return null. AppidLen is not updated, so call
		// setAppidLen as well.
		Appid = appid;
	}




	/**
	 * @param appidLen the appidLen to set
	 */
	public void setAppidLen(byte appidLen) {
		// Kept apart from Appid and never checked against its length, so the two can disagree.
		AppidLen = appidLen;
	}




	/**
	 * @param dRL_ConfigCheck the dRL_ConfigCheck to set
	 */
	public void setDRL_ConfigCheck(byte[] dRL_ConfigCheck) {
		// The reference is stored as given, with no length check. The limit setters below work the
		// same way.
		DRL_ConfigCheck = dRL_ConfigCheck;
	}




	/**
	 * @param dRL_Contactless_CVM_Limit the dRL_Contactless_CVM_Limit to set
	 */
	public void setDRL_Contactless_CVM_Limit(byte[] dRL_Contactless_CVM_Limit) {
		DRL_Contactless_CVM_Limit = dRL_Contactless_CVM_Limit;
	}




	/**
	 * @param dRL_Contactless_Floor_Limit the dRL_Contactless_Floor_Limit to set
	 */
	public void setDRL_Contactless_Floor_Limit(byte[] dRL_Contactless_Floor_Limit) {
		DRL_Contactless_Floor_Limit = dRL_Contactless_Floor_Limit;
	}




	/**
	 * @param dRL_Contactless_Transation_Limit the
	 *            dRL_Contactless_Transation_Limit to set
	 */
	public void setDRL_Contactless_Transation_Limit(byte[] dRL_Contactless_Transation_Limit) {
		DRL_Contactless_Transation_Limit = dRL_Contactless_Transation_Limit;
	}




	/**
	 * @param kernal_type the kernal_type to set
	 */
	public void setKernal_type(byte kernal_type) {
		Kernal_type = kernal_type;
	}

}
