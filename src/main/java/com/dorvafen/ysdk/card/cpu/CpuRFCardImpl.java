/*
 * Serves a contactless CPU card as a lazily created singleton over HardwareCommand's RF functions.
 * open returns the status of resetCardOn and close calls resetCardOff, while isExist runs an
 * off-on-off cycle of its own. exchangeAPDUCmd frames a structured APDU, sends it with
 * exchangeRfCard, and writes the data and status bytes back into the APDUCmd. exchangeCmd sends
 * raw bytes. getAts and getUid fill caller buffers from the reader.
 */
package com.dorvafen.ysdk.card.cpu;

import app.codec.BytesUtil;

import com.dorvafen.yapi.card.cpu.APDUCmd;
import com.dorvafen.yapi.card.cpu.ICpuRFCard;
import com.dorvafen.ysdk.device.ByteUtil;
import com.dorvafen.ysdk.device.HardwareCommand;
import com.dorvafen.ysdk.device.LogUtil;

import java.util.Arrays;

public class CpuRFCardImpl extends ICpuRFCard.Stub {
	
	private static CpuRFCardImpl instance = null;
	
	public static synchronized CpuRFCardImpl getInstance(){
		if(instance == null){
			instance = new CpuRFCardImpl();
		}
		
		return instance;
	}
	
	private CpuRFCardImpl() {
	}

	@Override
	public void close() {
		LogUtil.logDebug("CpuRFCardImpl", "###close###");
		
		HardwareCommand.resetCardOff();
	}

	@Override
	public int exchangeAPDUCmd(APDUCmd apduCmd) {
		LogUtil.logDebug("CpuRFCardImpl", "###exchangeAPDUCmd###");
		
		LogUtil.logDebug("CpuRFCardImpl", "------exchangeAPDUCmd------");

		if (apduCmd == null) {
			LogUtil.logError("CpuRFCardImpl", "cmd is null!");
			return -1;
		}

		byte[] cmd;
		byte[] resp = new byte[512];
		int i;
		int ret;
		int le = apduCmd.getLe();

		LogUtil.logDebug("CpuRFCardImpl", "cla: " + apduCmd.getCla());
		LogUtil.logDebug("CpuRFCardImpl", "ins: " + apduCmd.getIns());
		LogUtil.logDebug("CpuRFCardImpl", "p1: " + apduCmd.getP1());
		LogUtil.logDebug("CpuRFCardImpl", "p2: " + apduCmd.getP2());
		LogUtil.logDebug("CpuRFCardImpl", "lc: " + apduCmd.getLc());
		LogUtil.logDebug("CpuRFCardImpl", "le: " + le);

		cmd = new byte[512];
		i = 0;
		// Lc must be covered by dataIn and must fit beside the four header bytes and the Lc and Le
		// bytes, so at most 506 data bytes are allowed; anything else returns -1.
		if (apduCmd.getLc() > 0 && (apduCmd.getDataIn() == null
				|| apduCmd.getLc() > apduCmd.getDataIn().length
				|| apduCmd.getLc() > cmd.length - 6)) {
			LogUtil.logError("CpuRFCardImpl", "lc is invalid!");
			return -1;
		}

		cmd[i++] = apduCmd.getCla();
		cmd[i++] = apduCmd.getIns();
		cmd[i++] = apduCmd.getP1();
		cmd[i++] = apduCmd.getP2();
		if (apduCmd.getLc() > 0) {
			cmd[i++] = (byte) apduCmd.getLc();		
			
			LogUtil.logDebug("CpuRFCardImpl", "exchangeAPDUCmd getDataIn:" + ByteUtil.bytesToUpperHex(apduCmd.getDataIn()));			
			System.arraycopy(apduCmd.getDataIn(), 0, cmd, i, apduCmd.getLc());
			i += apduCmd.getLc();
		}
		// Le is sent as its low byte only, so 256 becomes 0x00.
		cmd[i++] = (byte) (le&0xFF);

		ret = HardwareCommand.exchangeRfCard(cmd, i, resp);

		LogUtil.logDebug("CpuRFCardImpl", "cpu card ret:" + ret);

		if (ret >= 0) {
			
			// With ret 4, resp[0..1] become dataOut and resp[2] and resp[3] are SW1 and SW2. Fewer
			// than two bytes leaves the status untouched but still returns 0.
			if (ret >= 2 && ret <= resp.length) {
				byte sw1 = resp[ret - 2];// 状态高字节
				byte sw2 = resp[ret - 1];// 状态低字节
				apduCmd.setSwa(sw1);
				apduCmd.setSwb(sw2);
				if (ret > 2) {
					apduCmd.setDataOutLen(ret - 2);
					if (apduCmd.getDataOut() == null || apduCmd.getDataOut().length < ret - 2) {
						apduCmd.setDataOut(new byte[ret - 2]);
					}
						System.arraycopy(resp, 0, apduCmd.getDataOut(), 0, ret
								- 2);
				} else {
					apduCmd.setDataOutLen(0);
					apduCmd.setDataOut(new byte[256]);	
				}
				
				LogUtil.logInfo("CpuRFCardImpl", "cpu card exchange result: " + ByteUtil.bytesToUpperHex(resp));
			}
			
			// 0 means the driver answered; -2 means exchangeRfCard returned a negative value.
			return 0;
		} else {
			
			return -2;
		}
	}

	@Override
	public int exchangeCmd(byte[] recv, byte[] send, int len) {
		LogUtil.logDebug("CpuRFCardImpl", "###exchangeCmd###");
        
        int ret;

		// Returns -1 for null send and -2 when len exceeds send or the reply exceeds recv.
		// Otherwise the driver result is returned as is, negatives included.
		if(send == null){
			return -1;
		}else if(len > send.length){
	    	return -2;
	    }
         
        byte[] rbuf = new byte[512];
        
		// Only the first len bytes of send reach the card.
		byte[] pData = BytesUtil.copyRange(send, 0, len);

    	LogUtil.logDebug("CpuRFCardImpl", "exchange cmd:" + ByteUtil.bytesToUpperHex(pData));
		
		Arrays.fill(rbuf, (byte)0);
		
		ret = HardwareCommand.exchangeRfCard(pData, pData.length, rbuf);
		
		if (ret >= 0) {
			// A reply larger than recv returns -2 without copying, so recv is left unchanged.
			if (ret > recv.length) {
				return -2;
			}
			BytesUtil.copyBytesAt(recv, 0, rbuf, 0, ret);
			
			LogUtil.logInfo("CpuRFCardImpl", "rf card exchange result: " + ByteUtil.bytesToUpperHex(recv));
		}
        
		return ret;
	}

	@Override
	public int getAts(byte[] ats) {
		// Only null is rejected; the buffer size is left to getRats, whose result is returned.
		if(ats == null){
			return -1;
		}
		
		return HardwareCommand.getRats(ats);
	}

	@Override
	public int getUid(byte[] uid) {
		// The UID buffer must hold at least 16 bytes, or -1 is returned without asking the reader.
		if((uid == null) || (uid.length < 16)){
			return -1;
		}
		
		return HardwareCommand.getSerialNumber(uid);
	}

	@Override
	public boolean isExist() {
		// Presence is read from resetCardOn returning 0. The final resetCardOff leaves the reader
		// as close() leaves it.
		HardwareCommand.resetCardOff();
		
		boolean ret =  (HardwareCommand.resetCardOn() == 0) ? true : false;
		
		HardwareCommand.resetCardOff();
		
		return ret;
	}

	@Override
	public int open() {
		LogUtil.logDebug("CpuRFCardImpl", "###open###");
		
		// Returns resetCardOn's status unchanged. 0 is the same value isExist treats as present.
		int ret = HardwareCommand.resetCardOn();
		
		LogUtil.logInfo("CpuRFCardImpl", "rf card open: " + ret);
		
		return ret;
	}

}
