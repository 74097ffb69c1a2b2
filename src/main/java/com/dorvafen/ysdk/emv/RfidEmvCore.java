/*
 * Runs a contactless EMV card transaction through the native kernel in NativeClassEmv and reports
 * each outcome to a listener through EmvCallbackDispatcher. init registers the static UI and comm
 * callbacks and resets the proc structure. emvRfPreProcess copies the transaction parameters into
 * emvProc and must run before the later steps, which read them. The expected order after that is
 * emvRfTrans, afterEmvRfTrans and then emvFinal. Every event is passed in the static
 * commandCodes/commandData arrays, which all instances and callbacks share and which init creates.
 * The listener's answers are read back from EmvTransactionState, and once the kernel returns 26
 * the later steps are handed to EmvProcessor.
 */
package com.dorvafen.ysdk.emv;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.emv.EmvFuncComm;
import com.dorvafen.emv.EmvFuncUI;
import com.dorvafen.emv.EmvStEmvProc;
import com.dorvafen.emv.EmvStICCAID;
import com.dorvafen.emv.EmvStTermAid;
import com.dorvafen.emv.EmvStXmRsaPublicKey;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.ByteUtil2;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.emv.config.MultipleAidConfig;
import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import app.track.tlv.JioTrackTlvs;

public class RfidEmvCore {

	/**
	 * Copied from emvProc.cTransMode when afterEmvRfTrans sends the go-online event, and later
	 * sent as slot 1 of event 18 in ruPayEmvRfFinal.
	 */
	private int transMode;
	/**
	 * Delegate that takes over emvTrans, afterEmvTrans and emvFinal once ruPayPending is set.
	 */
	private EmvProcessor rfHelper = EmvProcessor.getInstance();
	/**
	 * Set when EMV_Rf_Trans returns 26 and cleared only by init, so it routes the rest of the
	 * transaction to rfHelper.
	 */
	private boolean ruPayPending = false;

	// ====== EMV data buffer & RF timing ======
	private static int timeoutMs = 8000;
	/**
	 * Sum of the card exchange times in CommRW, zeroed by PowerUp and logged by PowerDown. It is
	 * static because commCallback is static.
	 */
	private static long rfTotalTimeMs = 0;
	/**
	 * Copied from the parameters in saveParamData; afterEmvRfTrans reads it only when no PIN-free
	 * limit is set.
	 */
	private boolean forceOnlinePin = false;

	// ====== Shared State ======
	private static int[] commandCodes;
	/**
	 * Slot 0 of commandCodes is the event id and slots 1 and 2 are its arguments; these strings
	 * are the event's text arguments. A slot not written for an event keeps the value an earlier
	 * event left there.
	 */
	private static String[] commandData;

	// ====== Transaction Data ======
	private EmvStEmvProc emvProc = new EmvStEmvProc();
	/**
	 * Static, and assigned through this in setTransParams, so that the static uiCallback can read
	 * the amounts and the EC flag.
	 */
	private static EmvTransData transParams;

	// ========== Public entry points ==========

	/** Resets the RF state, registers the native callbacks and prepares the EMV proc structure (return 0). */
	public int init() {
		ruPayPending = false;
        // New arrays on each init, so no event arguments carry over from the previous transaction.
        commandCodes = new int[3];
        commandData = new String[20];
        transParams = null;
		setEmvRfFunc();
		initEmvProc();
		return 0;
	}

	/**
	 * Stores the parameters and then pushes them into emvProc; it must run before any callback
	 * that reads transParams.
	 */
	private int setTransParams(EmvTransData transParams) {
        this.transParams = transParams;
		saveParamData();
		return 0;
	}

	/**
	 * Both callback objects are static, so every instance registers the same pair with the kernel.
	 */
	public static int setEmvRfFunc() {
		Logger.debugLong("RfidEMVCorePart", "SetEmvRfFunc");
		NativeClassEmv.EMV_SetFunP(uiCallback, commCallback);
		return 0;
	}

	/** Clear/initialize EMV proc structure for new RF transaction. */
	private int initEmvProc() {
		emvProc.cTransType = (byte) 0x99;
		// The EMV data buffer and its declared length both take timeoutMs, that is 8000 bytes.
		emvProc.pszEmvData = new byte[timeoutMs];
		emvProc.nEmvDataLen = timeoutMs;
		emvProc.nEmvTransSerial = 0;
		// ASCII '0'; saveParamData switches it to '1' when the parameters ask for forced
		// contactless online.
		emvProc.bForceOnline = (byte) 0x30;
		emvProc.eInputAMT =  2;
		forceOnlinePin = false;

		// Cleared here and set again by emvRfTrans only when the kernel leaves cTransMode at 0x22.
		JioTrackTlvs.getInstance().setUseTrack2Tag(false);
		return 0;
	}

	/**
	 * Maps a kernel result to one listener event and always returns ret unchanged. A result of 0
	 * or any unlisted value sends no event. -21 sends event 14, 23 sends event 6, 22 and 21 (0x15)
	 * send event 10, and 30 sends event 14 with slot 2 set to -7.
	 */
	private int handleTransResult(int ret) {
		int[] commandcodes = commandCodes;
		String[] data;

		Logger.infoInt("RfidEMVCorePart", ret);
		switch (ret) {
		case 0: {
			return 0;
		}
		case -21: {
			commandcodes[0] = 14;
			// Slot 2 is left as it is, so a caller can put a reason there first, as
			// afterEmvRfTrans does with -7.
			commandcodes[1] = ret;
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandcodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return ret;
		}
		case 23: {
			Logger.warnString("rfCallBackProc", "---trans GOONLINE---");
			commandcodes[0] = 6;
			data = commandData;
			// Tag 5F34 is sent hex-encoded in slot 0. When it is absent, slot 0 keeps the value an
			// earlier event left there.
			byte[] bcdCardSn = EmvUtilsOperate.getEmvData("5F34", 0);
			Logger.debugLong("RfidEMVCorePart", "EMV_TRANS GOONLINE cardSN.getData() = " + ByteUtil2.toHexString(bcdCardSn));
			if (bcdCardSn != null) {
				data[0] = ByteUtil2.toHexString(bcdCardSn);
			}

			data[1] = String.valueOf(emvProc.nCvmFlag);
			data[2] = String.valueOf(emvProc.bSignatrue);

            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandcodes, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return ret;
		}
		case 22:
		// 0x15 is 21. Only this result sends the CVM and signature flags in slots 1 and 2; a
		// denial leaves those slots as they were.
		case 0x15: {
			if (ret == 22) {
				Logger.errorString("RfidEMVCorePart", "trans denial ");
			} else {
				data = commandData;
				data[1] = String.valueOf(emvProc.nCvmFlag);
				data[2] = String.valueOf(emvProc.bSignatrue);
				Logger.warnString("RfidEMVCorePart", "trans approved ");
			}
			commandcodes[0] = 10;
			commandcodes[1] = ret;
			data = commandData;
			// Slot 0 is cleared before the lookup so that, when DF31 is absent, a stale value is
			// not reported.
			data[0] = null;
			byte[] topTagMdl37 = EmvUtilsOperate.getEmvData("DF31", 0);
			if (topTagMdl37 != null) {
				data[0] = ByteUtil2.toHexString(topTagMdl37);
			}
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandcodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return ret;
		}
		// (byte) 0x1E is 30. emvFinal also reaches this case when the online result is a timeout.
		case (byte) 0x1E: {
			Logger.errorString("rfCallBackProc", "---trans TERMINATE---");
			commandcodes[0] = 14;
			commandcodes[1] = ret;
			commandcodes[2] = -7;
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandcodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return ret;
		}

		}

		return ret;
	}

	private int saveParamData() {
		// The force-online flag becomes ASCII '1' or '0' from the contactless setting.
		emvProc.bForceOnline = transParams.isForceContactlessLine() ? (byte) 0x31 : (byte) 0x30;
		Logger.debugLong("RfidEMVCorePart", "saveParamData pIcEmvProc.bForceOnline = " + emvProc.bForceOnline);
		emvProc.cTransMode = transParams.getFlowType();
		emvProc.cTransType = transParams.getTag9C();
		emvProc.eInputAMT =  transParams.getKeyIndex();
		// The serial bytes are read as one big-endian integer; for example {0x00,0x00,0x01,0x02}
		// gives 258.
		emvProc.nEmvTransSerial = BytesUtil.bytesToIntBigEndian(transParams.getPosSerial(),0, transParams.getPosSerial().length);
		forceOnlinePin = transParams.isForceOnlinePin();
		Logger.infoString("RfidEMVCorePart", "isAMEXNeedResetFlag: " + transParams.isAmexNeedResetFlag());
		// The AMEX restart flag is reset only when the parameters ask for it.
		if(transParams.isAmexNeedResetFlag()) {
			NativeClassEmv.AMEX_SetRestartFlag(0);
		}
		emvProc.cForceAACSign = transParams.getForceAacSign();
		return 0;
	}

	/** EMV_Rf_Trans */
	public int emvRfTrans(EmvTransData emvTransData) {
		// A cancelled session sends the -21 event and returns 0 without calling the kernel.
		if (EmvProcess.isRfidDone() || EmvProcess.isPbocDone()) {
			Logger.errorString("RfidEMVCorePart", "emvRfPreProcess trans cancel");
			handleTransResult(-21);
			return 0;
		}
		int emvTransReturnValue = NativeClassEmv.EMV_Rf_Trans(emvProc);
		Logger.infoString("RfidEMVCorePart", "emvRfTrans emvTransReturnValue = " + emvTransReturnValue);
		// cTransMode is checked after the native call, so the value it tests is the one the kernel
		// left.
		if(emvProc.cTransMode == 0x22) {
			JioTrackTlvs.getInstance().setUseTrack2Tag(true);
		}
		// 26 does not end the flow; the remaining steps go to rfHelper.
		if (emvTransReturnValue == 26) {
			ruPayPending = true;
		} else if (emvTransReturnValue < 0) {
			int[] codes = commandCodes;
			codes[0] = 14;
			// Slot 2 gets the raw code before the -12 to -13 remap, so the event can carry -12
			// while the method returns -13.
			codes[2] = emvTransReturnValue;
			if (emvTransReturnValue == -12) {
				byte[] topTagMdl37 = EmvUtilsOperate.getEmvData("DF3B", 0);
				// -12 becomes -13 when the low nibble of DF3B's second byte is non-zero. For
				// example 0x21 gives 1, so -13; 0x20 gives 0, so the code stays -12.
				if (topTagMdl37 != null && (topTagMdl37[1] & 0x0F) > 0) {
					emvTransReturnValue = -13;
				}
			}
			Logger.errorString("RfidEMVCorePart", "emvRfTrans  onError " + emvTransReturnValue);
			// Slot 1 groups the errors: -11 to -13 give 0x1F, -8 and -9 give 0x20, and any other
			// negative gives 0x1E.
			switch (emvTransReturnValue) {
			case -13:
			case -12:
			case -11:
				codes[1] = (byte) 0x1F;
				break;
			case -9:
			case -8:
				codes[1] = (byte) 0x20;
				break;
			default:
				codes[1] = (byte) 0x1E;
				break;
			}
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return emvTransReturnValue;
		}

		if (ruPayPending) {
			// Both branches of the ternary return result.
			int result = rfHelper.emvTrans(emvTransData);
			return result == 250 ? 250 : result;
		}
		// 250 tells the caller the transaction goes on to afterEmvRfTrans.
		return 250;
	}

	/** EMV_Rf_PreProcess */
	public int emvRfPreProcess(EmvTransData emvTransData) {
		MultipleAidConfig.applyRfAidFiles(true);
		EmvStTermAid termAid = new EmvStTermAid();
		Logger.debugLong("RfidEMVCorePart", "emvRfPreProcess");
		// The parameters are stored before the cancel check, so emvProc holds them even when the
		// session is already cancelled.
		setTransParams(emvTransData);

		if (EmvProcess.isRfidDone() || EmvProcess.isPbocDone()) {
			Logger.errorString("RfidEMVCorePart", "emvRfPreProcess trans cancel");
			handleTransResult(-21);
			return 0;
		}

        // check error
		int code = NativeClassEmv.EMV_Rf_PreProcess(emvProc, termAid.szAID_b_9F06, termAid.cAIDLen);
		// A negative code sends event 14 with 0x1E in slot 1 and the code in slot 2. Otherwise the
		// method returns 250.
		if (code < 0) {
			Logger.errorString("RfidEMVCorePart", "emvRfPreProcess ret = " + code);
			int[] codes = commandCodes;
			codes[0] = 14;
			codes[1] = 0x1E;
			codes[2] = code;
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return code;
		}
		return 250;
	}

	/** Evaluates the RF transaction result and asks for an online PIN when required. */
	public int afterEmvRfTrans(EmvTransData emvTransData) {
		Logger.debugLong("RfidEMVCorePart", "===afterEmvRfTrans===");
		if (ruPayPending) {
			int ret = rfHelper.afterEmvTrans(emvTransData);
			return ret == 250 ? 250 : ret;
		}
		if (EmvProcess.isRfidDone() || EmvProcess.isPbocDone()) {
			Logger.errorString("RfidEMVCorePart", "===afterEmvRfTrans===");
			handleTransResult(-21);
			return 0;
		}
		Logger.debugLong("RfidEMVCorePart", "afterEmvRfTrans pIcEmvProc.nEmvRet = " + emvProc.nEmvRet);
		// nEmvRet -1 denies (22), 0 approves offline (21) and 1 goes online. Any other value
		// returns 250 with no event.
		int emvRet = emvProc.nEmvRet;
		if (emvRet == -1) {
			handleTransResult(22);
			return 22;
		}
		if (emvRet == 0) {
			handleTransResult(0x15);
			return 0x15;
		}
		if (emvRet == 1) {
			byte[] amount = EmvUtilsOperate.getEmvDataOrDefault("9F02", 8);
			byte[] cardNo = EmvUtilsOperate.getEmvDataOrDefault("5A", 8);
			int pinFreeAmount = emvTransData.getPinFreeAmt();
			long transAmount = emvTransData.getTransAmount();
			Logger.infoString("RfidEMVCorePart", "rfidEMV custom bForceOnlinePin = " + forceOnlinePin);
			Logger.infoString("RfidEMVCorePart", "rfidEMV custom transAmount = " + transAmount);
			Logger.infoString("RfidEMVCorePart", "rfidEMV custom pIcEmvProc.nCvmFlag = " + emvProc.nCvmFlag);
			Logger.infoString("RfidEMVCorePart", "rfidEMV custom PinFreeAmount = " + pinFreeAmount
					+ ", Pin Free: " + (transAmount >= pinFreeAmount));
			boolean needOnlinePin = false;
			// A positive PIN-free limit decides alone: with a limit of 5000, an amount of 5000
			// needs no PIN and 5001 does. forceOnlinePin and the CVM flag are read only when the
			// limit is 0 or less.
			if (pinFreeAmount > 0) {
				if (transAmount > pinFreeAmount) {
					Logger.warnString("RfidEMVCorePart", "===afterEmvRfTrans=== " + transAmount + " > " + pinFreeAmount);
					needOnlinePin = true;
				}
			} else if (forceOnlinePin) {
				Logger.warnString("RfidEMVCorePart", "===afterEmvRfTrans=== ForceOnlinePin");
				needOnlinePin = true;
			} else if (emvProc.nCvmFlag == 2) {
				Logger.warnString("RfidEMVCorePart", "===afterEmvRfTrans=== nCvmFlag 0x02");
				needOnlinePin = true;
			}
			if (needOnlinePin) {
				byte[] pinBlock = new byte[12];
				// Calls the static UI callback directly instead of through the kernel, giving it
				// tag 5A as the card number and tag 9F02 as the amount.
				int pinRet = uiCallback.GetOnlinePin(cardNo, amount, pinBlock);
				// Only -7 from the PIN entry stops the flow. A bypass (-18) and other results
				// still go online.
				if (pinRet == -7) {
					// handleTransResult(-21) leaves slot 2 untouched, so the cancel event carries
					// this -7.
					commandCodes[2] = pinRet;
					handleTransResult(-21);
					return 6;
				}
			}
			transMode = emvProc.cTransMode;
			Logger.debugLong("RfidEMVCorePart", "afterEmvRfTrans tran_mode custom = " + transMode);
			handleTransResult(23);
		}
		return 250;
	}

	/** Completes the RF transaction from the online result. */
	public int emvFinal(EmvTransData emvTransData) {
		Logger.debugLong("RfidEMVCorePart", "===emvFinal===");
		if (ruPayPending) {
			int ret = rfHelper.emvFinal(emvTransData);
			return ret == 250 ? 250 : ret;
		}
		if (EmvProcess.isRfidDone() || EmvProcess.isPbocDone()) {
			handleTransResult(-21);
			return 0;
		}

		// A timed-out online result sends the 30 event through handleTransResult and returns -1.
		if (EmvTransactionState.getInstance().isOnlineResultTimeOut()) {
			handleTransResult(0x1E);
			return -1;
		}
		int result = 0;

		byte[] df810c = EmvUtilsOperate.getEmvData("DF810C", 1);
		// A first byte of 0x0D in DF810C selects the ruPayEmvRfFinal path, but only for an online
		// result with response code "00". Every other case falls through to the generic decision
		// below.
		if(df810c != null && df810c.length > 0 && df810c[0] == 0x0D) {
			Logger.infoString("RfidEMVCorePart", ">>>RuPay");
			Logger.infoString("RfidEMVCorePart", ">>>getOnlineRes: " + EmvTransactionState.getInstance().isOnlineResult());
			Logger.infoString("RfidEMVCorePart", ">>>getOnlineRespCode: " + EmvTransactionState.getInstance().getResponseCode());
			if(EmvTransactionState.getInstance().isOnlineResult()){
				String onlineRespCode = EmvTransactionState.getInstance().getResponseCode();
				if (!TextUtils.isEmpty(onlineRespCode) && onlineRespCode.equals("00")) {
					return ruPayEmvRfFinal();
				}
			}
		}

		// Approval needs both an online result and the exact response code "00"; anything else,
		// including an empty code, gives 22. result is therefore always 21 or 22 at the branch
		// below.
		if(EmvTransactionState.getInstance().isOnlineResult() && !TextUtils.isEmpty(EmvTransactionState.getInstance().getResponseCode()) && EmvTransactionState.getInstance().getResponseCode().equals("00")) {
			result = 0x15;
		}else{
			result = 22;
		}
		Logger.debugLong("RfidEMVCorePart", "emvFinal ret = " + result);
		if (result == 22) {
			handleTransResult(result);
			return 22;
		} else if (result == 0x15) {
			handleTransResult(result);
			return 0x15;
		} else {
			return 250;
		}
	}

	public void sendStopCommand() {
		// Only slot 0 is set, so the stop event carries whatever arguments earlier events left.
		commandCodes[0] = 8;
        try {
			EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	public int ruPayEmvRfFinal() {
		Logger.debugLong("emvFinal", "===ruPayEmvRfFinal===");
		// 0 marks an online result and -1 marks no online result.
		emvProc.nOnlineRes = EmvTransactionState.getInstance().isOnlineResult() ? 0 : -1;
		if(!TextUtils.isEmpty(EmvTransactionState.getInstance().getResponseCode())) {
			byte[] rest = EmvTransactionState.getInstance().getResponseCode().getBytes();
			// A fresh zero-filled 32-byte buffer is made, and the response code is copied in only
			// when it fits.
			emvProc.szResponse = new byte[32];
			if (rest != null && rest.length <= 32) {
				System.arraycopy(rest, 0, emvProc.szResponse, 0, rest.length);
			}
		}
		Logger.debugLong("CompletePro","pIcEmvProc.szResponse = "+ HexUtil.bytesToHex(emvProc.szResponse));
		if(!TextUtils.isEmpty(EmvTransactionState.getInstance().getCardInfo())) {
			// Hex card data in the state becomes field 55. nField55Len is the decoded length even
			// when the data did not fit the 1024-byte buffer.
			byte[] pszField55Tmp = HexUtil.hexToBytesIgnoringSpaces(EmvTransactionState.getInstance().getCardInfo());
			if (pszField55Tmp != null) {
				emvProc.pszField55 = new byte[1024];
				if (pszField55Tmp.length <= 1024) {
					System.arraycopy(pszField55Tmp, 0, emvProc.pszField55, 0, pszField55Tmp.length);
				}
				emvProc.nField55Len = pszField55Tmp.length;
			}
		}
		// A non-zero answer decides from the first two response bytes being '0''0'. Zero sends
		// event 18 and runs EMV_Rf_Final when the state allows it.
		if (NativeClassEmv.RuPay_iIsExecFullOnline(emvProc.pszField55, emvProc.nField55Len) != 0) {
			if(BytesUtil.comparePrefix(emvProc.szResponse, new byte[]{'0','0'}, 2) == 0) {
				Logger.debugLong("emvFinal", "EMV_TRANS_QPBOC_ACCEPT");
				handleTransResult(0x15);
				return 0x15;
			} else {
				Logger.debugLong("emvFinal", "EMV_TRANS_QPBOC_DENIAL");
				handleTransResult(22);
				return 22;
			}
		} else {
			int[] codes = commandCodes;
			codes[0] = 18;
			codes[1] = transMode;
			Logger.debugLong("RfidEMVCorePart", "RuPay_ dealCallBackEvent beforce");
			try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
			} catch (RemoteException re) {
				re.printStackTrace();
			}
			Logger.debugLong("RfidEMVCorePart", "RuPay_ iIsExecFullOnline = 1");
			// With the online place-card mode off, the transaction is denied without calling
			// EMV_Rf_Final.
			boolean ret = EmvTransactionState.getInstance().getOnlinePlaceCardMode();
			if (ret == false) {
				handleTransResult(22);
				return 22;
			}
			Logger.debugLong("RfidEMVCorePart", "RuPay_ EMV_Rf_Final start");
			int result = NativeClassEmv.EMV_Rf_Final(emvProc);
			Logger.infoString("RfidEMVCorePart", "RuPay_ EMV_Rf_Final ret:" + result);
			// A negative kernel result sends event 14 with 0x1E and the code, and returns the
			// code. Otherwise nEmvRet 0 approves and any other value denies.
			if (result < 0) {
				int[] code = commandCodes;
				code[0] = 14;
				code[1] = 0x1E;
				code[2] = result;
				try {
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
				} catch (RemoteException re) {
					re.printStackTrace();
				}
				return result;
			} else if (emvProc.nEmvRet == 0) {
				Logger.debugLong("emvFinal", "EMV_TRANS_QPBOC_ACCEPT2");
				handleTransResult(0x15);
				return 0x15;
			} else {
				Logger.debugLong("emvFinal", "EMV_TRANS_QPBOC_DENIAL2");
				handleTransResult(22);
				return 22;
			}
		}
	}

	/**
	 * Kernel UI callbacks. Most of them write an event id and arguments into the shared arrays,
	 * dispatch, and then answer the kernel from EmvTransactionState.
	 */
	private static EmvFuncUI uiCallback = new EmvFuncUI() {

		// Counts SelectApp calls for the life of this static object; init does not reset it. Its
		// value before the increment is sent in slot 1.
		private int selectCount = 0;

		@Override
		public int Beep(int cRet) {
			return 0;
		}

		@Override
		public int CardStatus() {
			return 0;
		}

		@Override
		public int CheckServiceBlackList(byte[] pOutPan, byte[] pOutAmount) {
			Logger.debugLong("RfidEMVCorePart", "CheckServiceBlackList");
			// Event 22 carries the PAN and amount as strings; the kernel gets the state's result
			// code after the listener runs.
			commandCodes[0] = 22;
			commandData[0] =  BytesUtil.toUtf8StringZ(pOutPan);
			commandData[1] =  BytesUtil.toUtf8StringZ(pOutAmount);
			Logger.debugLong("RfidEMVCorePart", "pOutPan:" + commandData[0]);
			Logger.debugLong("RfidEMVCorePart", "pOutAmount:" + commandData[1]);
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			return EmvTransactionState.getInstance().getResultCode();
		}

		@Override
		public int ConfirmCert(byte[] dispCardNo, byte certType) {

			Logger.debugLong("RfidEMVCorePart", "rf --- CVM_PBOC_CERT---");
			commandCodes[0] = 5;
			commandCodes[1] = certType;
			// The card number is copied before conversion. A negative dispatch result or a
			// RemoteException gives -1.
			byte[] copyDispCardNo = new byte[dispCardNo.length];
			System.arraycopy(dispCardNo, 0, copyDispCardNo, 0, dispCardNo.length);
			commandData[0] = BytesUtil.toUtf8StringZ(copyDispCardNo);

			int result;
            try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
                result = -1;
            }
			if (result < 0)
				return -1;
			else
				return 0;
		}

		@Override
		public int DispCard(byte[] dispCardNo) {
			Logger.debugLong("RfidEMVCorePart", "rf ---RCARDINFO_CONFIRM---");
			commandCodes[0] = 2;
			commandData[0] = BytesUtil.toUtf8StringZ(dispCardNo);
			int result;
            try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
                result = -1;
            }
			if (result < 0)
				return -1;
			// A non-negative listener result is not enough; the card must also be confirmed.
			if (!EmvTransactionState.getInstance().getPinResultReturn())
				return -1;
			else
				return 0;
		}

		@Override
		public int DispMesg(byte[] pbcMessage) {
			try {

				Logger.debugLong("RfidEMVCorePart", "------DispMesg------");
				// Event 20 sends no message text; pbcMessage is not put into the arrays. The
				// method always returns 0.
				commandCodes[0] = 20;
				try {
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(
							commandCodes, commandData);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.debugLong("RfidEMVCorePart", ">>>onDisplay callBack");
			return 0;
		}

		@Override
		public int DispOffPin(int flag) {
			return 0;
		}

		@Override
		public int DispWarn(byte[] pszMsg) {
			return 0;
		}

		@Override
		public int GetAmount(byte[] pszAmount) {
			long lnamt;
			Logger.debugLong("RfidEMVCorePart", "rf ---GetAmount---");
			lnamt = transParams.getTransAmount();
			Logger.debugLong("RfidEMVCorePart", "rf ---lnamt = " + lnamt);
			// A zero or negative amount fails here, while InputAmount accepts zero.
			if (lnamt <= 0)
				return -1;
			BytesUtil.writeAsciiLong(pszAmount, lnamt);
			Logger.debugLong("RfidEMVCorePart", "rf ---amount = " + HexUtil.bytesToHex(pszAmount));
			return 0;
		}

		@Override
		public int GetOnlinePin(byte[] psCardNo, byte[] psAmt,
				byte[] psCiphertext) {
			Logger.debugLong("RfidEMVCorePart", "rf ---GetOnlinePin---");
			byte[] nPinCiphertext = new byte[13];
			BytesUtil.fillBytes(nPinCiphertext,0, 13);
			int nPinLen = 0, nTmpLen = 0;
			byte[] nPrefix;
			String szCardNo;
			szCardNo = BytesUtil.toUtf8StringZ(psCardNo);
			nTmpLen = szCardNo.length();
			// the card number is cut at the first 'F' padding digit
			for (nPinLen = 0; nPinLen < nTmpLen; nPinLen++) {
				String szF = BytesUtil.substring(szCardNo, nPinLen, nPinLen + 1);
				if (szF.equals("f") || szF.equals("F"))
					break;
			}
			if (nPinLen < nTmpLen) {
				nPrefix = BytesUtil.substring(szCardNo, 0, nPinLen).getBytes();
			} else {
				nPrefix = szCardNo.getBytes();
			}
            // A flag of 0 makes InputPin send slot 1 = 0 with slot 2 = 3. It returns the PIN
            // length, 0 for an empty PIN, or a negative value.
            nPinLen = InputPin(nPrefix, psAmt, (byte) 0, nPinCiphertext);

			// For the legacy business type, a 16-byte result is cut to 8 bytes before the copy.
			if(BusinessType.isLegacyType() && nPinLen == 16){
				nPinLen = 8;
			}

			Logger.debugLong("RfidEMVCorePart", "rf ---nPinLen ---" + nPinLen);
			// A length of 0 is reported to the kernel as bypass (-18), and negative values such as
			// -7 are passed through.
			if (0 == nPinLen) {
				Logger.infoString("RfidEMVCorePart", " rf ---bypass---");
				return -18;
			} else if (nPinLen < 0)
				return nPinLen;
			Logger.infoString("RfidEMVCorePart", "psCardNo len: " + psCardNo.length);
			Logger.infoString("RfidEMVCorePart", "psAmt len: " + psAmt.length);
			Logger.infoString("RfidEMVCorePart", "psCiphertext len: " + psCiphertext.length);
			// The copy uses the PIN length, so the target must hold at least that many bytes;
			// afterEmvRfTrans passes 12.
			System.arraycopy(nPinCiphertext, 0, psCiphertext, 0, nPinLen);

			Logger.infoString("RfidEMVCorePart", "GetOnlinePin pin len: " + nPinLen);
			return 0;
		}

		@Override
		public int GetServiceDirectory(byte[] pServiceDirectory) {
			Logger.debugLong("RfidEMVCorePart", "GetServiceDirectory");
			commandCodes[0] = 23;
			commandData[0] = ByteUtils.toHexString(pServiceDirectory);
			Logger.debugLong("RfidEMVCorePart", "pServiceDirectory:" + commandData[0] );
            try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes,commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
			// The kernel gets the service-directory answer from the state after the listener has run.
			return EmvTransactionState.getInstance().getSessionState();
		}

		@Override
		public int InputAmount(byte[] pszAmount, byte amountType) {
			Logger.debugLong("RfidEMVCorePart", "rf ---INPUT_AMOUNT---");
			long lnamt;
			// Type 9 takes the cashback amount and any other type takes the transaction amount.
			// Only a negative amount fails.
			if (amountType == 9) // cashback
			{
				lnamt = transParams.getCashbackAmt();
			} else // other
			{
				lnamt = transParams.getTransAmount();
			}
			if (lnamt < 0)
				return -1;
			Logger.infoString("RfidEMVCorePart", "RF ---InputAmount lnamt =" + lnamt);
			BytesUtil.writeAsciiLong(pszAmount, lnamt);
			return 0;
		}

		@Override
		public int InputOfflinePin(EmvStXmRsaPublicKey pXmRsapublickey,
				int ulPubkeyLen, byte cFlag, byte[] pCiphertext) {
			Logger.debugLong("RfidEMVCorePart", "rf ---InputOfflinePin---");
			return 0;
		}

		@Override
		public int InputOnlinePin(byte[] cardno, byte[] amount) {
			Logger.debugLong("RfidEMVCorePart", "rf ---InputOnlinePin---");
			return 0;
		}

		@Override
		public int InputPin(byte[] cardNo, byte[] psAmt, byte bUsePubKeyEnc,
				byte[] ciphertext) {
			Logger.infoString("RfidEMVCorePart", "rf ---CVM_OFFLINE_PIN CVM_ONLINE_PIN---");
			int which_pin;
			commandCodes[0] = 3;
			int onoff;
			// Flags 1 to 3 give the same value in slot 2 and set slot 1 to 1. Any other flag gives
			// slot 2 = 3 and slot 1 = 0.
			if (3 == bUsePubKeyEnc) {
				which_pin = 3;
				onoff = 162;
			} else if (2 == bUsePubKeyEnc) {
				which_pin = 2;
				onoff = 162;
			} else if (1 == bUsePubKeyEnc) {
				which_pin = 1;
				onoff = 162;
			} else {
				which_pin = 3;
				onoff = 161;
			}

			commandCodes[2] = which_pin;
			commandCodes[1] = onoff == 162 ? 1 : 0;
			commandData[0] = BytesUtil.toUtf8StringZ(cardNo);
			// The card number string is also stored in the state through setRuPayRspCode.
			EmvTransactionState.getInstance().setRuPayRspCode(commandData[0]);
			int result;
			try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(
						commandCodes, commandData);
			} catch (RemoteException e) {
				e.printStackTrace();
				result = -1;
			}
			if (result < 0)
				return result;

            byte[] pin = EmvTransactionState.getInstance().getPin();
			Logger.infoString("RfidEMVCorePart", "rf InputPin len = " + (null == pin ? "null" : String.valueOf(pin.length)));

			// No PIN in the state gives -7 and an empty PIN gives 0. Otherwise the PIN bytes are
			// copied and their count returned.
			if (null == pin)
				return -7;
			if (pin.length > 0) {
				BytesUtil.copyPrefix(ciphertext, pin, pin.length);
				return pin.length;
			} else {
				return 0;
			}
		}

		@Override
		public int IssVoiceRef(byte[] ref) {
			Logger.debugLong("RfidEMVCorePart", "rf ---IssVoiceRef---");
			commandCodes[0] = 17;
			commandData[0] = BytesUtil.toUtf8StringZ(ref);
			int result;
            try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(
						commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
                result = -1;
            }
			if (result < 0)
				return -1;
			// The referral succeeds only when the state's EMV result is 0 after the listener runs.
			if (EmvTransactionState.getInstance().getEmvResult() != 0)
				return -1;
			else
				return 0;
		}

		@Override
		public int RfGetCard(int cardMode) {
			return 0;
		}

		@Override
		public int RupayCallBackProc(int type, byte[] psIn, byte[] psOut) {
			int retCode;
			try {
				Logger.debugLong("RfidEMVCorePart", "RupayCallBackProc type:" + type);
				Logger.debugLong("RfidEMVCorePart", "RupayCallBackProc outData:" + ByteUtils.toHexString(psIn));
				// Event 24 carries the RuPay type and the input as hex. The call then blocks in
				// awaitRupayResult until the state holds the answer bundle.
				commandCodes[0] = 24;
				commandCodes[1] = type;
				commandData[0] = ByteUtils.toHexString(psIn);
				Logger.debugLong("RfidEMVCorePart", "dealCallBackEvent");
				try {
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(
							commandCodes, commandData);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Logger.debugLong("RfidEMVCorePart", "get rupay callback bundle");
				EmvTransactionState.getInstance().awaitRupayResult();
				Bundle bundle = EmvTransactionState.getInstance().getEmvStatus();
				// A missing return code counts as 0.
				retCode = bundle.getInt("KEY_RET_CODE", 0x00);
				byte[] data = bundle.getByteArray("KEY_DATA");
				if (data == null) {
					Logger.debugLong("RfidEMVCorePart", "data is null");
					BytesUtil.copyPrefix(psOut, new byte[]{0},1);
				} else {
					// output is a length byte followed by the data
					byte[] totalData = ByteUtils.concatBytes(new byte[]{(byte) data.length},data);
                    BytesUtil.copyPrefix(psOut,totalData,totalData.length);
				}
				Logger.debugLong("RfidEMVCorePart", "retCode:" + retCode);
			} catch (Exception e) {
				return -1;
			}
			return retCode;
		}

		@Override
		public int SelectAccount(int[] select) {
			Logger.debugLong("RfidEMVCorePart", "rf ---SelectAccount---");
			commandCodes[0] = 16;
			int result;
            try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(
						commandCodes, commandData);
            } catch (RemoteException e1) {
                e1.printStackTrace();
                result = -1;
            }
			if (result < 0)
				return -1;
			int ret = EmvTransactionState.getInstance().getEmvStatusCode();
			// Only a state status from 0 to 3 is accepted as the account choice.
			if (ret < 0 || ret > 3)
				return -1;
			select[0] = ret;
			return 0;
		}

		@Override
		public int SelectApp(EmvStICCAID[] List, int AIDCount, int[] pSelected) {
			Logger.infoString("RfidEMVCorePart", "rf ---RAID_SELECT---");
			commandCodes[0] = 1;
			commandCodes[1] = selectCount;
			commandCodes[2] = AIDCount;
			String[] listString = commandData;
			String asSystemFlag;
			int result;
			for (int i = 0; i < AIDCount; i++) {
				// Each entry shows the preferred name from 9F12, or the hex AID from 4F when the
				// name is empty.
				asSystemFlag = BytesUtil.toUtf8StringZ(List[i].szPreName_9F12);
				if (asSystemFlag.length() == 0)
					asSystemFlag = ByteUtils.toHexString(List[i].szAID_4F);
				listString[i] = asSystemFlag;
				Logger.debugLong("stdCallBackProc StdEMVConstants.RAID_SELECT", listString[i]);
			}

			selectCount++;
			try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(
						commandCodes, commandData);
			} catch (RemoteException e) {
				e.printStackTrace();
				// Unlike the other callbacks, a RemoteException counts as 0 here, so selection
				// goes on to read the state.
				result = 0;
			}
			if (result < 0)
				return -1;
			if (!EmvTransactionState.getInstance().getPinResultReturn())
				return -1;
			// The state holds a zero-based index and the kernel gets it one-based; for example 0
			// becomes 1.
			pSelected[0] = EmvTransactionState.getInstance().getEmvAPDUSend() + 1;
			Logger.infoString("RfidEMVCorePart", "rf --choice index---" + pSelected[0]);
			return 0;
		}

		@Override
		public int SelectEC() {
			Logger.warnString("RfidEMVCorePart", "rf ---RECASH_CONFIRM---");
			// When EC is not supported, the method returns -1 without sending any event.
			if (!transParams.isSupportEc())
				return -1;
			commandCodes[0] = 4;
			int result;
            try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(
						commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
                result = -1;
            }
			if (result < 0)
				return -1;
			else
				return 0;
		}

		@Override
		public int SelectLan(byte[] index) {
			Logger.debugLong("RfidEMVCorePart", "rf ---SelectLan---");
			commandCodes[0] = 15;
			commandData[0] = BytesUtil.toUtf8StringZ(index);
			int result;
            try {
				result = EmvCallbackDispatcher.getInstance().dealCallBackEvent(
						commandCodes, commandData);
            } catch (RemoteException e) {
                e.printStackTrace();
                result = -1;
            }
			if (result < 0)
				return -1;
			else {
				// A negative stage in the state refuses the language choice after the listener
				// runs.
				if (EmvTransactionState.getInstance().getMsrStage() < 0)
					return -1;
			}
			return 0;
		}

		@Override
		public int ShankaDel(int flag) {
			return 0;
		}

		@Override
		public int UpdateServiceAmount(byte[] newAmount, byte[] inServiceData, byte[] ServiceRelatedData) {

			Logger.debugLong("RfidEMVCorePart", "UpdateServiceAmount");
			commandCodes[0] = 21;
			commandData[0] = ByteUtils.toHexString(ServiceRelatedData);
			Logger.debugLong("RfidEMVCorePart", "ServiceRelatedData:" + commandData[0] );
			try {
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(commandCodes,commandData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// The new amount is taken from the session state after the listener runs and written
			// into newAmount.
			long serviceAmount = EmvTransactionState.getInstance().getSessionState();
			Logger.debugLong("RfidEMVCorePart", "serviceAmount:" + serviceAmount);
			BytesUtil.writeAsciiLong(newAmount, serviceAmount);

			Logger.debugLong("RfidEMVCorePart", "UpdateServiceAmount:" + HexUtil.bytesToHex(newAmount));
			byte[] serviceData = EmvTransactionState.getInstance().getEmvResponse();
			if (null == serviceData) {
				Logger.debugLong("RfidEMVCorePart", "serviceData is null");
				BytesUtil.copyPrefix(inServiceData, new byte[]{0},1);
			} else {
				// The service data is written as one length byte followed by the data, or as the
				// single byte 00 when the state has none.
				byte[] totalData = ByteUtils.concatBytes(new byte[]{(byte) serviceData.length}, serviceData);
				BytesUtil.copyPrefix(inServiceData, totalData, totalData.length);
			}
			Logger.debugLong("RfidEMVCorePart", "inServiceData:" + ByteUtils.toHexString(inServiceData));

			// The kernel gets the service data length as the result, not the length written above.
			return EmvTransactionState.getInstance().getEmvDataLen();
		}

	};
	/**
	 * Card I/O for the kernel. PowerUp zeroes the timing total, CommRW adds each exchange time to
	 * it, and PowerDown logs the total and closes the RF field.
	 */
	static EmvFuncComm commCallback = new EmvFuncComm() {

		@Override
		public int CommRW(byte[] psSend, int nSendLen, byte[] psRecv, int[] nRecvLen) {

			long starttime = BytesUtil.currentTimeMillis();
			// The hardware result is used as the received length; zero is logged as a timeout.
			nRecvLen[0] = HardwareCommands.rfCommand(psSend, nSendLen, psRecv);
			long endTime = BytesUtil.currentTimeMillis();
			rfTotalTimeMs += (endTime-starttime);
			Logger.errorString("RfEmvFuncComm", "RF TIME:"+(endTime-starttime)+","+(nSendLen+nRecvLen[0]));
			if (nRecvLen[0] == 0) {
				Logger.errorString("RfEmvFuncComm", "RF TRANS TIMEOUT TIME:"+(endTime-starttime)+","+nSendLen);
			}
			// Zero or a negative length gives -1 to the kernel, and any positive length gives 0.
			return nRecvLen[0] <= 0 ? -1 : 0;
		}

		@Override
		public int PowerDown() {
			Log.v("RfEmvFuncComm", "RF Total Time:"+rfTotalTimeMs);
			HardwareCommands.closeRfCardWithTiming();
			return 0;
		}

		@Override
		public int PowerUp() {
			rfTotalTimeMs = 0;
			return 0;
		}
	};

}
