/*
 * Handles CPU card commands for one reader and picks the hardware path from the reader's slot
 * number. Slot 7 uses the RF commands, slots 4, 5 and 6 use a PSAM index, and every other slot
 * uses contact ICC index 0. getInstance hands out the handler for a reader, and each handler keeps
 * that reader plus the PSAM index that setPowerOn assigns, so on PSAM slots setPowerOn has to run
 * before the exchanges reach the intended PSAM. exchangeAPDUCmd frames a structured APDU and
 * writes the reply back into it, while exchangeCmd passes raw bytes. The last reply length and
 * status bytes sit in static fields shared by all handlers.
 */
package com.dorvafen.ysdk.card.cpu;

import android.util.Log;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.card.cpu.APDUCmd;
import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.icc.IccCardReaderService;

/**
 * One handler is kept for the contactless slot 7 and one for the last reader of slots 1–5.
 */
public class CpuCardServiceHandler extends CPUCardHandler.Stub {
	/**
	 * The reader this handler was created for; every method reads its slot number to choose a
	 * path.
	 */
	private IccCardReaderService slotInfo = null;
	private static CpuCardServiceHandler rfInstance;//非接实例
	private static CpuCardServiceHandler slotInstance;//普通卡槽
	/**
	 * This field is static, so every handler writes the same reply length; exchangeCmd returns it
	 * right after its own branch has set it.
	 */
	private static int responseLength = 0;
	
	/**
	 * The static status bytes start as 0x90 0x00 and are overwritten on any handler by each
	 * exchangeAPDUCmd reply of two or more bytes.
	 */
	private static byte sw1 = (byte)0x90;
	private static byte sw2 = (byte)0x00;
	private String logTag = "CPUCardServiceImp";
	/**
	 * Stays 0 until setPowerOn runs on slot 4, 5 or 6, which sets it to 3, 4 or 5.
	 */
	private byte psamIndex;
	private CpuCardServiceHandler(IccCardReaderService slotInfo) {
		super();
		this.slotInfo = slotInfo;
	}
	
	public static synchronized CpuCardServiceHandler getInstance(IccCardReaderService slotInfo){
		Logger.debugInt("CPUCardServiceImp",slotInfo.getSlotNo());
		CpuCardServiceHandler instance = null;
		if (slotInfo != null) {
			// Slot 7 yields a handler only when the card type is exactly CPUCARD. The first such
			// handler is kept and returned for later slot-7 calls, still bound to its first
			// reader. Any slot other than 1 to 5 or 7 returns null.
			if (slotInfo.getSlotNo() == 7) {
				if (slotInfo.getCardType().equals("CPUCARD")) {
					if (rfInstance == null) {
						rfInstance = new CpuCardServiceHandler(slotInfo);
					}
					instance = rfInstance;
				}

			} else if (slotInfo.getSlotNo() == 1
					|| slotInfo.getSlotNo() == 2
					|| slotInfo.getSlotNo() == 3
					|| slotInfo.getSlotNo() == 4
					|| slotInfo.getSlotNo() == 5) {
				// A call with another reader gets a new handler bound to that reader.
				if (slotInstance == null || slotInstance.slotInfo != slotInfo) {
					slotInstance = new CpuCardServiceHandler(slotInfo);
				}
				instance = slotInstance;
			}
		}
		
		return instance;
	}

	@Override
	public boolean active() {
		Logger.debugLong("CPUCardServiceImp", "active");
		// Always reports success without touching the hardware.
		return true;
	}

	@Override
	public int exchangeAPDUCmd(APDUCmd apduCmd) {
		Logger.debugLong("CPUCardServiceImp", "exchangeAPDUCmd");
		// Returns -100 for a null command, -1 for an Lc that dataIn cannot cover or that overflows
		// the 512-byte frame, -1 when the driver fails, and 0 otherwise.
		if (apduCmd == null) {
			return -100;
		}

		byte[] cmd;
		byte[] resp = new byte[512];
		int i;
		int le = apduCmd.getLe();

		Logger.infoString(logTag, "exchangeAPDUCmd getCla:" + apduCmd.getCla());
		Logger.infoString(logTag, "exchangeAPDUCmd getIns:" + apduCmd.getIns());
		Logger.infoString(logTag, "exchangeAPDUCmd getP1:" + apduCmd.getP1());
		Logger.infoString(logTag, "exchangeAPDUCmd getP2:" + apduCmd.getP2());
		Logger.infoString(logTag, "exchangeAPDUCmd getLc:" + apduCmd.getLc());
		Logger.infoString(logTag, "exchangeAPDUCmd getLe:" + le);
		cmd = new byte[512];
		i = 0;
		if (apduCmd.getLc() > 0 && (apduCmd.getDataIn() == null
				|| apduCmd.getLc() > apduCmd.getDataIn().length
				|| apduCmd.getLc() > cmd.length - 6)) {
			return -1;
		}
		cmd[i++] = apduCmd.getCla();
		cmd[i++] = apduCmd.getIns();
		cmd[i++] = apduCmd.getP1();
		cmd[i++] = apduCmd.getP2();
		if (apduCmd.getLc() > 0) {
			cmd[i++] = (byte) apduCmd.getLc();
			Logger.infoString(logTag, "exchangeAPDUCmd getDataIn:" + ByteUtils.toHexString(apduCmd.getDataIn()));
			System.arraycopy(apduCmd.getDataIn(), 0, cmd, i, apduCmd.getLc());
			i += apduCmd.getLc();
		}
		// Only the low byte of Le is sent, and it is always appended.
		cmd[i++] = (byte) (le&0xFF);
	
		Logger.debugInt("exchangeAPDUCmd getmSlotNo",slotInfo.getSlotNo());
		
		// All three branches decode the reply the same way. With n bytes back, the last two are
		// SW1 and SW2 and the first n - 2 become dataOut, reusing the caller's array when it is
		// long enough. A two-byte reply yields length 0 and a new 256-byte array.
		if (slotInfo.getSlotNo() == 7) {
			int iRet1 = HardwareCommands.rfCommand(cmd, i, resp);
			Logger.debugInt("exchangeAPDUCmd RFSlOT iRet1", iRet1);
			if (iRet1 >= 0) {
				responseLength = iRet1;
				if (responseLength >= 2 && responseLength <= resp.length) {
					sw1 = resp[responseLength - 2];
					sw2 = resp[responseLength - 1];
					apduCmd.setSwa(sw1);
					apduCmd.setSwb(sw2);
					if (responseLength > 2) {
						apduCmd.setDataOutLen(responseLength - 2);
						if (apduCmd.getDataOut() == null || apduCmd.getDataOut().length < responseLength - 2) {
							apduCmd.setDataOut(new byte[responseLength - 2]);
						}
						System.arraycopy(resp, 0, apduCmd.getDataOut(), 0,
								responseLength - 2);
					} else {
						apduCmd.setDataOutLen(0);
						apduCmd.setDataOut(new byte[256]);
					}
				}
				return 0;
			}
		} else if (slotInfo.getSlotNo() == 4 || slotInfo.getSlotNo() == 5
				|| slotInfo.getSlotNo() == 6) {
		
			// PSAM traffic goes to psamIndex, which is 0 unless setPowerOn has already run on this
			// handler.
			int ret = HardwareCommands.iccCommand(psamIndex, cmd, i, resp);
			Logger.debugInt("exchangeAPDUCmd PSAM ret:", ret);
			Logger.debugByte("psamIndex:", psamIndex);
			if (ret >= 0) {
				responseLength = ret;
				if (responseLength >= 2 && responseLength <= resp.length) {
					sw1 = resp[responseLength - 2];
					sw2 = resp[responseLength - 1];
					apduCmd.setSwa(sw1);
					apduCmd.setSwb(sw2);
					if (responseLength > 2) {
						apduCmd.setDataOutLen(responseLength - 2);
						if (apduCmd.getDataOut() == null || apduCmd.getDataOut().length < responseLength - 2) {
							apduCmd.setDataOut(new byte[responseLength - 2]);
						}
						System.arraycopy(resp, 0, apduCmd.getDataOut(), 0,
								responseLength - 2);
					} else {
						apduCmd.setDataOutLen(0);
						apduCmd.setDataOut(new byte[256]);
					}
				}
				return 0;
			}
		} else {
		
			int iRet2 = HardwareCommands.iccCommand(0, cmd,
					i, resp);
			Logger.debugInt("exchangeAPDUCmd CPUCARD_SLOT iRet2", iRet2);
			if (iRet2 >= 0) {
				responseLength = iRet2;
				if (responseLength >= 2 && responseLength <= resp.length) {
					sw1 = resp[responseLength - 2];
					sw2 = resp[responseLength - 1];
					apduCmd.setSwa(sw1);
					apduCmd.setSwb(sw2);
					if (responseLength > 2) {
						apduCmd.setDataOutLen(responseLength - 2);
						if (apduCmd.getDataOut() == null || apduCmd.getDataOut().length < responseLength - 2) {
							apduCmd.setDataOut(new byte[responseLength - 2]);
						}
						System.arraycopy(resp, 0, apduCmd.getDataOut(), 0,
								responseLength - 2);
					} else {
						apduCmd.setDataOutLen(0);
						apduCmd.setDataOut(new byte[256]);
					}
				}
				return 0;
			}
		}
		// Reached only when the selected driver call returned a negative value.
		return -1;
	}

	@Override
	public int exchangeCmd(byte[] recv, byte[] send, int len) {
		Log.i(logTag, "exchangeCmd-start");
		// Returns -100 for null send, -101 when len exceeds send or the reply exceeds recv, -1 on
		// driver failure. Otherwise returns the reply length, SW bytes included.
		if (send == null) {
			return -100;
		}

		if (len > send.length) {
			return -101;
		}

		byte[] recvbuf = new byte[512];
		// Only the first len bytes of send are transmitted.
		byte[] apduCmd = BytesUtil.copyRange(send, 0, len);
		Log.i(logTag, "cmd" + ByteUtils.toHexString(send));
		Log.i(logTag, "apdu" + ByteUtils.toHexString(apduCmd));
		Log.i(logTag, "slotNo" + slotInfo.getSlotNo());
		if (slotInfo.getSlotNo() == 7) {
			int iRet1 = HardwareCommands.rfCommand(apduCmd, apduCmd.length,
					recvbuf);
			Logger.debugInt("exchangeAPDUCmd RFSlOT iRet1", iRet1);
			if (iRet1 < 0) {
				return -1;
			}
			// An oversized reply returns -101 before anything is copied, so recv keeps its old
			// contents.
			if (iRet1 > recv.length) {
				return -101;
			}
			responseLength = iRet1;
			BytesUtil.copyBytesAt(recv, 0, recvbuf, 0, iRet1);
		}else if(slotInfo.getSlotNo() == 4||slotInfo.getSlotNo() == 5|| slotInfo.getSlotNo() == 6){
			Log.i(logTag, "IccardComm-" + "apdu" + ByteUtils.toHexString(apduCmd));
			Log.i(logTag, "psamIndex" + psamIndex);
			int ret = HardwareCommands.iccCommand(psamIndex, apduCmd,
					apduCmd.length, recvbuf);
			Log.i(logTag, "PSAM ret" + ret + "-retBuf-" + ByteUtils.toHexString(ByteUtils.copyOfRange(recvbuf, 0, ret)));
			if (ret < 0) {
				return -1;
			}
			if (ret > recv.length) {
				return -101;
			}
			responseLength = ret;
			BytesUtil.copyBytesAt(recv, 0, recvbuf, 0, ret);
			Log.i(logTag, "slot1-return");
		}else {
			
			int iRet2 = HardwareCommands.iccCommand(0,
					apduCmd, apduCmd.length, recvbuf);
			Logger.debugInt("exchangeAPDUCmd CPUCARD_SLOT iRet2", iRet2);
			if (iRet2 < 0) {
				return -1;
			}
			if (iRet2 > recv.length) {
				return -101;
			}
			responseLength = iRet2;

			BytesUtil.copyBytesAt(recv, 0, recvbuf, 0, iRet2);
		}
		// This is the reply length, status bytes included, as set by whichever branch ran.
		return responseLength;
	}

	@Override
	public boolean halt() {
		Logger.debugLong("CPUCardServiceImp", "halt1");
		boolean isHalt = false;
		// Only the contactless slot reports a halt, and no hardware call is made.
		if (slotInfo.getSlotNo() == 7) {
			Logger.debugLong("CPUCardServiceImp", "halt1111");
			isHalt = true;
		}
		return isHalt;
	}

	@Override
	public void setPowerOff() {
		Logger.debugLong("CPUCardServiceImp", "setPowerOff");
		// Power-off follows the same slot routing as the exchanges, and the contact path also
		// resets the hardware init state.
		if (slotInfo.getSlotNo() == 7) {
			Logger.debugLong("setPowerOff", "piccCard");
			HardwareCommands.closeRfCardWithTiming();
			
		}else if(slotInfo.getSlotNo() == 4||slotInfo.getSlotNo() == 5||slotInfo.getSlotNo() == 6){
			Logger.debugLong("setPowerOff", "psam");
			HardwareCommands.powerOffPsam(psamIndex);
		} else {
			Logger.debugLong("setPowerOff", "icCard");
			HardwareCommands.powerOffIcc(0);
			HardwareCommands.resetInitState();
		}
	}

	@Override
	public int setPowerOn(byte[] atr) {
		
		Logger.debugLong("CPUCardServiceImp", "setPowerOn" + slotInfo.getSlotNo());
		int ret = 0;
		// A null or empty atr returns 0 with no hardware call.
		if (atr != null && atr.length > 0) {
			if (slotInfo.getSlotNo() == 7) {
	
				// The RF field is closed and then reopened. Only an openRfCard result of 1 is
				// returned; other results fall through to return 0, and atr is never filled on
				// this path.
				HardwareCommands.closeRfCardWithTiming();
				
				int iRet1 = HardwareCommands.openRfCard();
				if (iRet1 == 1) {
					return 1;
				}
			}else if(slotInfo.getSlotNo() == 4||slotInfo.getSlotNo() == 5 || slotInfo.getSlotNo() == 6){
                
                // PSAM slots 4/5/6 use PSAM indexes 3/4/5
                switch (slotInfo.getSlotNo()) {
					case 4:
						psamIndex = 3;
						break;
					case 5:
						psamIndex = 4;
						break;
					default:
						psamIndex = 5;
						break;
				}
				
				int iRet2 = HardwareCommands.powerOnPsam(psamIndex);
				// On success, the ATR from getContactAtr goes into atr and its length is returned;
				// a failed power-on returns 0.
				if (iRet2 == 0) {
					byte[] atr0 = HardwareCommands.getContactAtr();
					BytesUtil.copyPrefix(atr, atr0, atr0.length);
					Logger.infoString("CPUCardServiceImp", "ATR:" + ByteUtils.toHexString(atr0));
					ret = atr0.length;
				}
				return ret;
			} else {
				
				// Contact index 0 is powered off before it is powered on, so each call
				// power-cycles it.
				HardwareCommands.powerOffIcc(0);
				int iRet2 = HardwareCommands.powerOnIcc(0);
				if (iRet2 == 0) {
					byte[] atr0 = HardwareCommands.getContactAtr();
					BytesUtil.copyPrefix(atr, atr0, atr0.length);
					Logger.infoString("CPUCardServiceImp", "ATR:" + ByteUtils.toHexString(atr0));
					ret = atr0.length;
				}
				return ret;
			}
			
			
		}
		return 0;
	}

}
