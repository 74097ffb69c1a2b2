/*
 * Serves a contact CPU card on hardware channel 0 as a lazily created singleton stub.
 * exchangeAPDUCmd packs CLA, INS, P1, P2, an optional Lc with its data, and a trailing Le byte
 * into a 512-byte frame. It sends the frame through HardwareCommand.exchangeCard and splits the
 * reply into response data and the two closing status bytes, which it writes back into the
 * caller's APDUCmd. exchangeCmd sends a caller-built byte frame and copies the raw reply out.
 * setPowerOn powers slot 0 and copies the ATR into the caller's array.
 */
package com.dorvafen.ysdk.card.cpu;

import com.dorvafen.yapi.card.cpu.APDUCmd;
import com.dorvafen.yapi.card.cpu.ICpuCard;
import com.dorvafen.ysdk.device.ByteUtil;
import com.dorvafen.ysdk.device.HardwareCommand;
import com.dorvafen.ysdk.device.LogUtil;

import java.util.Arrays;

public class CpuCardImpl extends ICpuCard.Stub {

	private static CpuCardImpl instance = null;

	public static synchronized CpuCardImpl getInstance() {
		if (instance == null) {
			instance = new CpuCardImpl();
		}

		return instance;
	}

	private CpuCardImpl() {
	}

	@Override
	public int exchangeAPDUCmd(APDUCmd apduCmd) {
		LogUtil.logDebug("CpuCardImpl", "------exchangeAPDUCmd------");

		if (apduCmd == null) {
			LogUtil.logError("CpuCardImpl", "cmd is null!");
			return -1;
		}

		byte[] cmd;
		byte[] resp = new byte[512];
		int i;
		int ret;
		int le = apduCmd.getLe();

		LogUtil.logDebug("CpuCardImpl", "cla: " + apduCmd.getCla());
		LogUtil.logDebug("CpuCardImpl", "ins: " + apduCmd.getIns());
		LogUtil.logDebug("CpuCardImpl", "p1: " + apduCmd.getP1());
		LogUtil.logDebug("CpuCardImpl", "p2: " + apduCmd.getP2());
		LogUtil.logDebug("CpuCardImpl", "lc: " + apduCmd.getLc());
		LogUtil.logDebug("CpuCardImpl", "le: " + le);

		cmd = new byte[512];
		i = 0;
		// Lc must be covered by dataIn and leave room for the four header bytes, the Lc byte and
		// the Le byte, so at most 506 = 512 - 6 data bytes fit; for example, Lc 10 with an 8-byte
		// dataIn returns -1.
		if (apduCmd.getLc() > 0 && (apduCmd.getDataIn() == null
				|| apduCmd.getLc() > apduCmd.getDataIn().length
				|| apduCmd.getLc() > cmd.length - 6)) {
			LogUtil.logError("CpuCardImpl", "lc is invalid!");
			return -1;
		}

		cmd[i++] = apduCmd.getCla();
		cmd[i++] = apduCmd.getIns();
		cmd[i++] = apduCmd.getP1();
		cmd[i++] = apduCmd.getP2();
		if (apduCmd.getLc() > 0) {
			cmd[i++] = (byte) apduCmd.getLc();		
			
			LogUtil.logDebug("CpuCardImpl", "exchangeAPDUCmd getDataIn:" + ByteUtil.bytesToUpperHex(apduCmd.getDataIn()));			
			System.arraycopy(apduCmd.getDataIn(), 0, cmd, i, apduCmd.getLc());
			i += apduCmd.getLc();
		}
		// Only the low 8 bits of Le are sent, so le 256 goes out as 0x00, and the byte is appended
		// even when le is 0.
		cmd[i++] = (byte) (le&0xFF);

		// 通道号：0
		ret = HardwareCommand.exchangeCard(0, cmd, i, resp);

		LogUtil.logDebug("CpuCardImpl", "cpu card ret:" + ret);

		if (ret >= 0) {
			
			// At least two bytes are needed to hold SW1 and SW2; with ret 5, the data is
			// resp[0..2], SW1 is resp[3] and SW2 is resp[4].
			if (ret >= 2 && ret <= resp.length) {
				byte sw1 = resp[ret - 2];// 状态高字节
				byte sw2 = resp[ret - 1];// 状态低字节
				apduCmd.setSwa(sw1);
				apduCmd.setSwb(sw2);
				if (ret > 2) {
					apduCmd.setDataOutLen(ret - 2);
					// The caller's dataOut array is reused when it is large enough and replaced
					// otherwise.
					if (apduCmd.getDataOut() == null || apduCmd.getDataOut().length < ret - 2) {
						apduCmd.setDataOut(new byte[ret - 2]);
					}
						System.arraycopy(resp, 0, apduCmd.getDataOut(), 0, ret
								- 2);
				} else {
					// A status-only reply sets the length to 0 and installs a fresh 256-byte
					// dataOut.
					apduCmd.setDataOutLen(0);
					apduCmd.setDataOut(new byte[256]);	
				}
				
				LogUtil.logInfo("CpuCardImpl", "cpu card exchange result: " + ByteUtil.bytesToUpperHex(resp));
			}
			
			// Any non-negative driver result returns 0, including 0 or 1, where the status bytes
			// are left as they were.
			return 0;
		} else {
			
			return -2;
		}
	}

	@Override
	public int exchangeCmd(byte[] result, byte[] cmd, int len) {
		LogUtil.logDebug("CpuCardImpl", "======exchangeCmd======");
		
		byte[] rbuf = new byte[512];
	    int ret;

		// Returns -1 for null cmd, -2 when len exceeds cmd or the reply exceeds result, -3 on
		// driver failure, otherwise the byte count.
		if(cmd == null){
			return -1;
		}else if(len > cmd.length){
	    	return -2;
	    }

	    byte[] pData = ByteUtil.subBytes(cmd, 0, len);

    	LogUtil.logInfo("CpuCardImpl", "exchange cmd:" + ByteUtil.bytesToUpperHex(cmd));
    	LogUtil.logInfo("CpuCardImpl", "exchange apdu:" + ByteUtil.bytesToUpperHex(pData));
		// result must be non-null, since Arrays.fill throws on null; it is cleared so that bytes
		// past the reply read as 0.
		Arrays.fill(result, (byte)0);
		
		// 通道号：0
		ret = HardwareCommand.exchangeCard(0, pData, pData.length, rbuf);
		LogUtil.logDebug("CpuCardImpl", "comm ret:" + ret);
		
		if (ret >= 0) {
			// A reply longer than result returns -2.
			if (ret > result.length) {
				return -2;
			}
			System.arraycopy(rbuf, 0, result, 0, ret);
			LogUtil.logInfo("CpuCardImpl", "cpu card exchange result: " + ByteUtil.bytesToUpperHex(result));
			
			return ret;			
		}else{
			return -3;
		}
	}

	@Override
	public boolean isExist() {
		return HardwareCommand.isCardPresent();
	}

	@Override
	public void setPowerOff() {
		LogUtil.logDebug("CpuCardImpl", "------powerOff------");
		
		HardwareCommand.powerOffSlot((byte) 0);
	}

	@Override
	public int setPowerOn(byte[] atr) {
		LogUtil.logDebug("CpuCardImpl", "------setPowerOn------");
		
		if ((atr == null) || (atr.length <= 0)) {
			return -1;
		}

		int ret = HardwareCommand.powerOnSlot((byte) 0);

		LogUtil.logDebug("CpuCardImpl", "ic card power On ret:" + ret);
		if (ret == 0) {
			byte[] tempAtr = HardwareCommand.readCardData();

			// atr must be at least as long as the ATR read back, or System.arraycopy throws. The
			// return value is that ATR length, and -1 means the power-on failed or atr was null or
			// empty.
			System.arraycopy(tempAtr, 0, atr, 0, tempAtr.length);

			LogUtil.logDebug("CpuCardImpl",
					"atr:" + ByteUtil.bytesToUpperHex(atr));

			return tempAtr.length;
		}

		return -1;
	}
}
