/*
 * Runs a contact-card EMV transaction through a native kernel. init registers two callback objects
 * with the kernel and resets the shared kernel parameter struct. start, emvStart, emvTrans and
 * emvFinal then call EMV_Start, EMV_Trans and EMV_Final on that struct in turn, reading nEmvRet
 * and related fields back after each call. While those native calls run, the kernel calls back
 * into kernelCallback. It forwards each event to EmvCallbackDispatcher through the static
 * remoteArgs and remoteStrings arrays, then reads the upper layer's answer from
 * EmvTransactionState. notifyResult turns a transaction status into a dispatcher command, so every
 * step reports its outcome the same way.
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
import com.dorvafen.emv.EmvStXmRsaPublicKey;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.ByteUtil2;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.emv.config.MultipleAidConfig;
import com.dorvafen.ysdk.magcard.MagCardReaderService;
import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import app.track.config.FallbackConfig;

/**
 * EMV processing core handling card transaction flows.
 */

public class EmvProcessor {

	/**
	 * Slot 0 holds the dispatcher command code and slots 1 and 2 hold its integer arguments. The
	 * array is shared by every callback and by notifyResult, so a call that writes only slot 0
	 * passes on whatever an earlier call left in slots 1 and 2.
	 */
	private static int[] remoteArgs;
	/**
	 * Twenty string arguments for the dispatcher: SelectApp writes one per candidate AID,
	 * notifyResult uses up to four, and most other callbacks use only slot 0.
	 */
	private static String[] remoteStrings;

	/**
	 * Passed by reference to EMV_Start, EMV_Trans and EMV_Final. After those calls, fields such as
	 * nEmvRet, nCvmFlag and bSignatrue are read back, and buildResultBundle later reads the same
	 * object.
	 */
	private EmvStEmvProc emvProc = new EmvStEmvProc();
	private static EmvProcessor instance;
	/**
	 * Size of the pszEmvData buffer that initEmvProc allocates; the same value is handed to the
	 * kernel as nEmvDataLen.
	 */
	private static int maxEmvDataLen = 8000;
	/**
	 * Reset by PowerUp, increased by CommRW on every exchange, and logged by PowerDown, so it
	 * measures card I/O time for one power cycle.
	 */
	private static long icTotalTime;
	private boolean forcePinFlag = false; // whether PIN must be forced online
	/**
	 * Written only by setRequest and read by GetAmount, InputAmount, SelectApp and SelectEC. It
	 * must be set before the kernel reaches those callbacks, because init clears it to null.
	 */
	private static EmvTransData currentRequest;

	/**
	 * Kernel UI callbacks. By the convention used here, 0 lets the kernel continue and a negative
	 * value makes it stop that step. Beep, CardStatus, CheckServiceBlackList, RfGetCard,
	 * ShankaDel, InputOfflinePin and InputOnlinePin return 0 without doing anything.
	 */
	private static EmvFuncUI kernelCallback = new EmvFuncUI() {
		// Sent as slot 1 on every SelectApp call and then incremented. init and start do not reset
		// it, so it keeps counting across transactions.
		private int selectCount = 0;


		// Writes all three int slots, so no stale values from earlier calls reach the dispatcher.
		// A RemoteException becomes -1.
		private int callRemote(int command, int arg1, int arg2)
		{
			remoteArgs[0] = command;
			remoteArgs[1] = arg1;
			remoteArgs[2] = arg2; 
			try {
				return EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
		}
		@Override
		public int Beep(int cAppTag)
		{ 
			return 0;
		}

		@Override
		public int CardStatus()
		{ 
			return 0;
		}

		@Override
		public int CheckServiceBlackList(byte[] pszServiceName, byte[] pszContent)
		{ 
			return 0;
		}

		@Override
		public int ConfirmCert(final byte[] pszCertInfo, final byte cCertType)
		{
			// Sends command 5 with the certificate type in slot 1 and the certificate text in
			// string slot 0. A negative dispatcher result or a RemoteException returns -1;
			// otherwise 0.
			Logger.debugLong("StdEMVCorePart", "--- CVM_PBOC_CERT---");
			// confirm certificate
			remoteArgs[0] = 5;
			remoteArgs[1] = cCertType;
			byte[] copy =new byte[pszCertInfo.length];
			System.arraycopy(pszCertInfo, 0, copy, 0, pszCertInfo.length);
			remoteStrings[0] = BytesUtil.toUtf8StringZ(copy);
			try { 
				boolean ret = (EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
				if (ret) {
					return -1;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		@Override
		public int DispCard(byte[] pCardNo)
		{
			// Sends command 2 with the card number. Even when dispatch succeeds, the kernel gets
			// -1 unless the transaction state reports getPinResultReturn as true.
			Logger.debugLong("StdEMVCorePart", "---RCARDINFO_CONFIRM---");

			// confirm card info
			remoteArgs[0] = 2; 
			remoteStrings[0] = BytesUtil.toUtf8StringZ(pCardNo);
			try { 
				boolean ret = (EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
				if (ret) {
					return -1;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
			if(!EmvTransactionState.getInstance().getPinResultReturn())
			{
				return -1;
			}
			return 0;
		}

		@Override
		public int DispMesg(byte[] pszMesg)
		{
			// display transaction messages
			try {
				// Decodes with the platform default charset. Any exception is only logged, so the
				// kernel always receives 0.
				Logger.debugLong("std EmvFuncU", "DispMesg >>> "+ new String(pszMesg));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}

		@Override
		public int DispOffPin(int cMaxCount)
		{
			Logger.debugLong("StdEMVCorePart", "---DispOffPin---");
			// The dispatcher result is ignored; the kernel always receives 0.
			callRemote(19, cMaxCount, 0);
			return 0;
		}

		@Override
		public int DispWarn(byte[] pszText)
		{
			// display warning
			try {
				Logger.debugLong("std EmvFuncU", "DispWarn >>> "+ new String(pszText));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public int GetAmount(byte[] pszAmount)
		{
			Logger.debugLong("StdEMVCorePart", "---GetAmount---");
			// Starts from the request amount. When isAmtPositionEnable is set, the upper layer is
			// asked instead (command 0, slot 1 = 0) and the amount is replaced by getErrorCode
			// from the state. That value is read even if dispatch threw.
			long lnamt = currentRequest.getTransAmount();
			Logger.debugLong("StdEMVCorePart", "std ---lnamt = " + lnamt);
			if(currentRequest.isAmtPositionEnable())
			{
				remoteArgs[0] = 0;
				remoteArgs[1] = 0;
				try { 
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
				} catch (RemoteException e) {
					e.printStackTrace();
				} 
				lnamt = EmvTransactionState.getInstance().getErrorCode();
			}
			// Zero is rejected here as well as negatives, whereas InputAmount accepts zero.
			if (lnamt <= 0)
			{
				return -1;
			}
			Logger.debugLong("StdEMVCorePart", "---lnamt = " + lnamt);
			BytesUtil.writeAsciiLong(pszAmount,  lnamt);
			Logger.debugLong("StdEMVCorePart", "---amount = " + HexUtil.bytesToHex(pszAmount));
			return 0;

		}

		@Override
		public int GetOnlinePin(byte[] pszPan, byte[] pPinLimit, byte[] pszPin)
		{
			Logger.debugLong("StdEMVCorePart", "---GetOnlinePin---");

			// get online PIN
			int rt = -1;
			// Working buffer for InputPin, which copies the received PIN bytes into it and returns
			// their count.
			byte[] pin = new byte[16];
			BytesUtil. fillBytes(pin, 0, 16); 
			String tem = BytesUtil.toUtf8StringZ(pszPan);
			String pan = tem;

			Logger.debugLong("rf EmvFuncUI", "---cardno len ---" + pan.length());
			// Scans for the first 'f' or 'F' and cuts the PAN there, removing the F padding. For
			// example, "1234567890123456F" becomes "1234567890123456". With no F, i ends equal to
			// j and the PAN is unchanged.
			int i = 0;
			int j = tem.length();
			for (i = 0; i < j; i++)
			{
				String p = BytesUtil.substring(tem, i, i + 1);
				if (p.equals("f") || p.equals("F"))
				{
					break;
				}
			}

			if (i < j)
			{
				pan = BytesUtil.substring(tem,  0, i);
			}

			// cMsgType 0 falls into InputPin's last branch, so the dispatcher gets slot 1 = 0 and
			// slot 2 = 3.
			rt = InputPin(pan.getBytes(), pPinLimit, (byte) 0, pin);

			// For legacy business types a 16-byte result is cut to 8, so only 8 bytes are copied
			// into pszPin.
			if(BusinessType.isLegacyType()&&rt==16)
			{
				rt=8;
			}  

			Logger.infoString("StdEMVCorePart", "---nPinLen --: " + rt);

			// A length of 0 means an empty PIN and is reported to the kernel as -18. Negative
			// results such as -7 (no PIN stored) pass through unchanged; emvTrans checks for -7.
			if (rt == 0)
			{
				Logger.infoString("StdEMVCorePart", "---bypass---");
				return -18;
			}
			else if (rt < 0)
			{
				return rt;
			}

			// pszPin must hold at least rt bytes.
			System.arraycopy(pin, 0, pszPin, 0, rt);

			Logger.debugLong("GetOnlinePin", "card len " + pszPan.length);

			return 0;
		}

		@Override
		public int GetServiceDirectory(byte[] pServiceDirectory)
		{
			Logger.debugLong("StdEMVCorePart", "GetServiceDirectory");		
			// Sends command 23 with the directory as hex. A dispatch failure is only logged, and
			// the kernel receives whatever getSessionState holds.
			remoteArgs[0] = 23;
			remoteStrings[0] = ByteUtils.toHexString(pServiceDirectory);
			Logger.debugLong("StdEMVCorePart", "pServiceDirectory:"+remoteStrings[0]);	
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return EmvTransactionState.getInstance().getSessionState();

		}

		@Override
		public int InputAmount(byte[] pszAmount, byte cIndex)
		{
			Logger.debugLong("StdEMVCorePart", "---INPUT_AMOUNT---"+cIndex);
			long lnamt = 0;
			EmvTransData params = currentRequest;
			// cIndex 9 selects the cashback amount and any other index the transaction amount. As
			// in GetAmount, isAmtPositionEnable lets the upper layer override it through
			// getErrorCode.
			if (cIndex==9) {
				lnamt = params.getCashbackAmt();
			} else {
				lnamt = params.getTransAmount();
			}
			Logger.debugLong("StdEMVCorePart", "---std InputAmount lnamt =" + lnamt);
			if(currentRequest.isAmtPositionEnable())
			{
				remoteArgs[0] = 0;
				remoteArgs[1] = cIndex;
				try { 
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
				} catch (RemoteException e) {
					e.printStackTrace();
				} 
				lnamt = EmvTransactionState.getInstance().getErrorCode();
			}

			// Only negatives are rejected, so an amount of zero is written and accepted.
			if (lnamt < 0)
			{
				return -1;
			}
			Logger.debugLong("StdEMVCorePart", "---std InputAmount lnamt =" + lnamt);
			BytesUtil.writeAsciiLong(pszAmount, lnamt);
			return 0;
		}

		@Override
		public int InputOfflinePin(EmvStXmRsaPublicKey pRsaPubKey, final int nErrCount,
				final byte cTryLastOne, byte[] pszPin)
		{
			Logger.debugLong("StdEMVCorePart","std ---InputOfflinePin---");
			return 0;
		}

		@Override
		public int InputOnlinePin(byte[] pAccount, byte[] pPinBlock)
		{
			Logger.debugLong("StdEMVCorePart", "---InputOnlinePin---");
			return 0;
		}

		@Override
		public int InputPin(final byte[] pszPan, byte[] pszPinParam,
				final byte cMsgType, byte[] pPinBlock)
		{     
			int ret = -1;
			Logger.infoString("StdEMVCorePart", "---CVM_OFFLINE_PIN CVM_ONLINE_PIN---");

			Logger.infoString("StdEMVCorePart", "cMsgType: " + cMsgType);

			// cMsgType 1, 2 or 3 is passed through in slot 2 with slot 1 = 1; any other value
			// sends slot 2 = 3 with slot 1 = 0. For example, cMsgType 2 dispatches {3, 1, 2} and
			// cMsgType 0 dispatches {3, 0, 3}.
			remoteArgs[0] = 3;
			boolean isOnline = true;
			if (3 == cMsgType)
			{
				remoteArgs[2] = 3;
				isOnline = true;
			}
			else if (2 == cMsgType)
			{
				remoteArgs[2] = 2;
				isOnline = true;
			}
			else if (1 == cMsgType)
			{
				remoteArgs[2] = 1;
				isOnline = true;
			}
			else
			{
				remoteArgs[2] = 3;
				isOnline = false;
			}
			remoteArgs[1] = isOnline ? 1 : 0;


			String ss = BytesUtil.toUtf8StringZ(pszPan);
			remoteStrings[0] = ss ;
			// The PAN is also stored in the transaction state through setRuPayRspCode before
			// dispatch.
			EmvTransactionState.getInstance().setRuPayRspCode(remoteStrings[0]);

			try {
				ret = EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
				ret = -1;
			}
			if (ret < 0) {
				return ret;
			}
			// The PIN is read from the state only after a non-negative dispatch. Null returns -7.
			// An empty array returns 0, which GetOnlinePin reports as -18. Otherwise the bytes are
			// copied into pPinBlock and their count is returned, so pPinBlock must be at least
			// that long.
			byte pin[] = EmvTransactionState.getInstance().getPin();
			Logger.debugLong("EmvFuncUI", "InputPin = " + (pin == null ? "null" : "received"));
			if (pin == null) {
				return -7;
			}
			Logger.debugLong("EmvFuncUI", "InputPin = " + pin.length);
			if (pin.length > 0) {
				BytesUtil.copyPrefix(pPinBlock, pin, (pin.length));
				return pin.length;
			}
			return 0;
		}

		@Override
		public int  IssVoiceRef(byte[] pData)
		{
			Logger.debugLong("StdEMVCorePart","---IssVoiceRef---");

			// Sends command 17. It succeeds only when dispatch is non-negative and getEmvResult
			// afterwards is 0.
			remoteArgs[0] = 17;
			remoteStrings[0] = BytesUtil.toUtf8StringZ(pData);

			try {
				boolean ret = (EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
				if (ret) {
					return -1;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
			if (EmvTransactionState.getInstance().getEmvResult()!=0) {
				return -1;
			}
			return 0;

		}

		@Override
		public int RfGetCard(int nTimeOut)
		{ 
			return 0;
		}

		@Override
		public int RupayCallBackProc(int nCallBackID, byte[] pIn, byte[] pOut)
		{
			try {
				Logger.debugLong("StdEMVCorePart","RupayCallBackProc type:"+nCallBackID);	
				Logger.debugLong("StdEMVCorePart","RupayCallBackProc outData:"+ByteUtils.toHexString(pIn));	
				int ret = 0;
				// Sends command 24 with the callback id in slot 1 and the input as hex. A dispatch
				// failure is only logged; the method still calls awaitRupayResult and reads the
				// result bundle.
				remoteArgs[0] = 24;
				remoteArgs[1] = nCallBackID;
				remoteStrings[0] = ByteUtils.toHexString(pIn);
				try { 
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				EmvTransactionState.getInstance().awaitRupayResult();

				Bundle ogg = EmvTransactionState.getInstance().getEmvStatus();
				// KEY_RET_CODE defaults to 0, so a bundle without it lets the kernel continue.
				ret = ogg.getInt("KEY_RET_CODE", 0);

				byte[] out = ogg.getByteArray("KEY_DATA");
				// pOut receives a length-prefixed block: a missing KEY_DATA gives the single byte
				// 0, and a 3-byte payload {A,B,C} gives {03,A,B,C}. Only the low 8 bits of the
				// length are stored, and any exception in this method returns -1.
				if (out == null) {
					Logger.debugLong("StdEMVCorePart", "data is null");
					byte[] data = new byte[]{0};
					BytesUtil.copyPrefix(pOut, data, data.length);
				}else {
					byte[] data = new byte[]{};
					byte[] len = new byte[]{(byte)out.length};
					data = ByteUtils.concatBytes(len, out);					
					BytesUtil.copyPrefix(pOut, data, data.length);
				}
				return ret;
			} catch (Exception e) { 
				e.printStackTrace();
				return -1;
			} 
		}

		@Override 
		public int SelectAccount(int[] pcAccountType)
		{ 
			Logger.debugLong("StdEMVCorePart","---SelectAccount---");
			// add account selection
			remoteArgs[0] = 16;
			try { 
				boolean ret = (EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
				if (ret) {
					return -1;
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
			// account type chosen by the upper layer, 0 to 3
			int ret = EmvTransactionState.getInstance().getEmvStatusCode();
			if (ret < 0 || ret > 3)
			{
				return -1;
			}
			pcAccountType[0] = ret;
			return 0;

		}

		@Override
		public int SelectApp(EmvStICCAID[] pAIDList, final int nAIDNum,
				int[] pnAIDIndex)
		{
			Logger.infoString("StdEMVCorePart", "---RAID_SELECT---");
			boolean ret = true;
			// Each candidate becomes one string: the preferred name (9F12), or the AID hex if the
			// name is empty. "|AID" is appended only when there is a name and isSelectAppReturnAid
			// is set, and "|priority" is appended when isSelectAppReturnPriority is set. For
			// example, name "CARD", AID A001 and priority 1 with both flags gives "CARD|A001|1".
			remoteArgs[0] = 1;
			remoteArgs[1] = this.selectCount;
			remoteArgs[2] = nAIDNum;


			for (int i = 0; i < nAIDNum; i++)
			{
				String nPreNameLenStr = BytesUtil.toUtf8StringZ(pAIDList[i].szPreName_9F12);
				if (nPreNameLenStr.length() == 0) {
					nPreNameLenStr = ByteUtils.toHexString(pAIDList[i].szAID_4F);
				}else{
					Logger.debugLong("StdEMVCorePart", "isSelectAppReturnAID: "+currentRequest.isSelectAppReturnAid());
					if (currentRequest.isSelectAppReturnAid()) {
						nPreNameLenStr += "|" + ByteUtils.toHexString(pAIDList[i].szAID_4F);
					}
				}
				if (currentRequest.isSelectAppReturnPriority()) {
					nPreNameLenStr += "|" + pAIDList[i].cPriority_87;
				}

				remoteStrings[i] = nPreNameLenStr;
				Logger.infoString("StdEMVCorePart", "stdCallBackProc StdEMVConstants.RAID_SELECT:" + remoteStrings[i]);
			}

			this.selectCount += 1;
			try {
				ret = !(EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
			} catch (RemoteException e) {
				// a remote failure does not reject the selection
				e.printStackTrace();
			}

			if ((!ret) || (EmvTransactionState.getInstance().getEmvAPDUSend() <= -1)) {
				return -1;
			}
			// The upper layer answers with a zero-based index and the kernel gets it plus one, so
			// choice 0 becomes 1. A value of -1 or below is rejected above.
			pnAIDIndex[0] = (EmvTransactionState.getInstance().getEmvAPDUSend() + 1);

			return 0;

		}

		@Override
		public int  SelectEC()
		{
			Logger.debugLong("StdEMVCorePart", "---RECASH_CONFIRM---");
			boolean ret = true;

			// If the request does not support EC, -1 is returned without asking the upper layer.
			if (!currentRequest.isSupportEc()) {
				return -1;
			}
			remoteArgs[0] = 4;
			try {
				ret = !(EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
			} catch (RemoteException e) {
				ret = false;
				e.printStackTrace();
			}

			if (!ret) {
				return -1;
			}

			return 0;

		}

		@Override
		public int  SelectLan(byte[] pszLanguage)
		{
			Logger.debugLong("StdEMVCorePart","---SelectLan---");
			// set multi-language selection
			boolean ret = true;
			// Sends command 15 with the language string. Success also requires getMsrStage to be
			// non-negative afterwards.
			remoteArgs[0] = 15;
			remoteStrings[0] = BytesUtil.toUtf8StringZ(pszLanguage);

			try {
				ret = !(EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings)<0);
			} catch (RemoteException e) {
				e.printStackTrace();
				ret = false;
			}
			if (!ret) {
				return -1;
			}
			if (EmvTransactionState.getInstance().getMsrStage() < 0) {
				return -1;
			}
			return 0;

		}

		@Override
		public int  ShankaDel(int nRet)
		{ 
			return 0;
		}

		@Override
		public int UpdateServiceAmount(byte[] pszServiceAmount, byte[] pInputServiceData, byte[] pServiceRelatedData)
		{
			Logger.debugLong("StdEMVCorePart","UpdateServiceAmount");
			// Sends command 21 with the service-related data as hex; a failure is only logged. The
			// service amount then comes from getCvmResult and the return value from getEmvDataLen.
			remoteArgs[0] = 21;
			remoteStrings[0] = ByteUtils.toHexString(pServiceRelatedData);
			Logger.debugLong("StdEMVCorePart","ServiceRelatedData:"+remoteStrings[0]);
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			long serviceAmount = EmvTransactionState.getInstance().getCvmResult();
			Logger.debugLong("StdEMVCorePart","serviceAmount:"+serviceAmount);	
			BytesUtil.writeAsciiLong(pszServiceAmount,serviceAmount);
			Logger.debugLong("StdEMVCorePart","UpdateServiceAmount:"+HexUtil.bytesToHex(pszServiceAmount));	
			byte[] data = EmvTransactionState.getInstance().getEmvResponse();
			// pInputServiceData receives a length-prefixed block built the same way as in
			// RupayCallBackProc: a lone 0 byte when no response is stored.
			if(data==null)
			{
				Logger.debugLong("StdEMVCorePart","serviceData is null");		
				byte[] value = new byte[]{0};
				BytesUtil.copyPrefix(pInputServiceData, value, value.length);
			}else
			{
				byte[] value = new byte[]{(byte) data.length};
				value= ByteUtils.concatBytes(value, data);
				BytesUtil.copyPrefix(pInputServiceData, value, (value.length));

			}
			Logger.debugLong("StdEMVCorePart","inServiceData:"+ByteUtils.toHexString(pInputServiceData));

			return EmvTransactionState.getInstance().getEmvDataLen();
		}
	};

	/**
	 * Contact IC card communication callbacks for the EMV kernel.
	 */
	public static EmvFuncComm commCallback = new EmvFuncComm() {
		@Override
		public int CommRW(byte[] pszSend, int nSendLen, byte[] pszResp,
				int[] pnRespLen)
		{


			// Sends one APDU to contact slot 0 and times it. The response length comes back in
			// pnRespLen[0]; a length of 0 is logged as a timeout, and 0 or below returns -1.
			boolean ret = true;
			long icTime1 = BytesUtil.currentTimeMillis();
			// markInitialized is called before every hardware call in these callbacks.
			HardwareCommands.markInitialized();
			pnRespLen[0] = HardwareCommands.iccCommand(0, pszSend, nSendLen, pszResp);
			long icTime2 = BytesUtil.currentTimeMillis();
			icTotalTime += (icTime2 - icTime1);
			Logger.debugLong("IcEmvFuncComm", "ICC TIME:" + (icTime2 - icTime1));
			if(pnRespLen[0]==0)
				Logger.errorString("IcEmvFuncComm", "IC TRANS TIMEOUT TIME:" + (icTime2 - icTime1)+","+nSendLen);

			ret = !(pnRespLen[0] <= 0);
			if (!ret) {
				return -1;
			}

			return 0;
		}

		@Override
		public int PowerDown()
		{
			HardwareCommands.markInitialized();
			// The powerOffIcc result goes to the kernel unchanged, whereas PowerUp folds every
			// nonzero result into -1.
			int ret = HardwareCommands.powerOffIcc(0);
			Log.v("IcEmvFuncComm", "ICC Total Time:" + icTotalTime);
			return ret;

		}

		@Override
		public int PowerUp()
		{
			// Clears the timer that CommRW adds to for this power cycle. The ATR is read only for
			// logging, and only after a successful power-on.
			icTotalTime = 0;
			HardwareCommands.markInitialized();
			int res = HardwareCommands.powerOnIcc(0);
			Logger.infoString("StdEMVCorePart","power on ret(suc:0): "+res);
			if (res==0) {
				byte[] ata = HardwareCommands.getContactAtr();
				Logger.infoString("StdEMVCorePart","atr: "+ByteUtils.toHexString(ata));
			}
			return res == 0 ? res : -1;
		}
	};

	/**
	 * Ctor
	 */
	private EmvProcessor() {
	}
	private int registerCallbacks()
	{
		// Hands both callback objects to the kernel and always reports 0.
		NativeClassEmv.EMV_SetFunP(kernelCallback, commCallback);
		return 0;
	}

	/**
	 * Lazily creates the single instance, with a second null check inside the class lock.
	 */
	public static EmvProcessor getInstance() {
		if (instance == null) {
			synchronized (EmvProcessor.class) {
				if (instance == null) {
					instance = new EmvProcessor();
				}
			}
		}
		return instance;
	}
	
	private boolean isForcePinRequired() {
	
		String bd = ByteUtils.toHexString(EmvUtilsOperate.getEmvData("BD", 1));
		byte[] byte34 = EmvUtilsOperate.getEmvData("9F34", 1);
		Logger.infoString("StdEMVCorePart", "tag 9F34: " + ByteUtils.toHexString(byte34));
		Logger.infoString("StdEMVCorePart", "tag BD: " + bd);
		// force the online PIN only when tag BD is empty and 9F34 holds no CVM method 1-5
		if (TextUtils.isEmpty(bd)) {
			Logger.warnString("StdEMVCorePart", "BD is empty");
			// Masking keeps the low six bits of the first 9F34 byte. 0x42 gives 2, which lies in
			// 1..5, so no forced PIN. 0x1F gives 31, so the PIN is forced. A null 9F34 also forces
			// the PIN, and a non-empty BD never does.
			if (byte34 != null && (byte34[0] & 0x3f) > 0 && (byte34[0] & 0x3f) < 6) {
				Logger.warnString("StdEMVCorePart", "tag9F34");
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Reset the kernel transaction parameters to their defaults.
	 * 
	 * @return result code (0 success)
	 */
	private int initEmvProc() {

		// fillEmvProc overwrites cTransType, bForceOnline, eInputAMT and nEmvTransSerial for each
		// request. pszEmvData is allocated fresh on every reset.
		emvProc.cTransType = (byte) 0x99;
		emvProc.pszEmvData = new byte[maxEmvDataLen];
		emvProc.nEmvDataLen = maxEmvDataLen;
		emvProc.nEmvTransSerial = 0;
		emvProc.bForceOnline = (byte) '0';
		emvProc.eInputAMT = 2;
		forcePinFlag = false;
		return 0;
	}

	 

	private int fillEmvProc(){

		// bForceOnline is stored as the ASCII character '1' or '0', not as 1 or 0.
		emvProc.bForceOnline = currentRequest.isForceContactlessLine()?(byte)'1':(byte)'0';
		emvProc.cTransMode = currentRequest.getFlowType();
		emvProc.cTransType = currentRequest.getTag9C();

		emvProc.eInputAMT = currentRequest.getKeyIndex();
		// The POS serial bytes are read big-endian, so {0x00,0x00,0x01,0x02} becomes 258.
		// getPosSerial must not be null.
		emvProc.nEmvTransSerial = BytesUtil
				.bytesToIntBigEndian(currentRequest.getPosSerial(), 0,
						currentRequest.getPosSerial().length);
		forcePinFlag = currentRequest.isForceOnlinePin();

		emvProc.cForceAACSign =  currentRequest.getForceAacSign();
		return 0;
	}
	
	/**
	 * Store the request and copy its settings into the kernel parameters.
	 * 
	 * @param data request data
	 * @return 0
	 */
	private int setRequest(EmvTransData data) {
		// Must run before any kernel call, since several callbacks read currentRequest.
		currentRequest = data;
		fillEmvProc();
		return 0;
	}

	/**
	 * Report the transaction status to the upper layer.
	 */
	private int notifyResult(int cTransactionStatus) { 

		byte[] tlvdata = null;
		Object cache = EmvUtilsOperate.tlvCache;
		// Maps a status to a dispatcher command and returns the status unchanged. 51 sends command
		// 6. 30 sends command 14 with slot 2 = -7. 1 and 2 send command 10. -21 sends command 14
		// and leaves slot 2 as earlier code set it. 0 and any other value send nothing.
		switch (cTransactionStatus) { 

		case 51: {
			Logger.warnString("stdCallBackProc", "---trans GOONLINE---");

			remoteArgs[0] = 6;
			remoteStrings[0] = null;
			tlvdata = EmvUtilsOperate.getEmvData("5F34", 0);
			if (tlvdata != null) {
				remoteStrings[0] = ByteUtil2.toHexString(tlvdata);
			}
			// Strings 1 to 3 carry the CVM flag, signature flag and nRet left by the last kernel
			// step. emvTrans maps a kernel result of 5 to -8039 in nRet.
			remoteStrings[1] = String.valueOf(emvProc.nCvmFlag);
			remoteStrings[2] = String.valueOf(emvProc.bSignatrue);
			remoteStrings[3] = String.valueOf(emvProc.nRet);
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;

		}

		case 30: {
			Logger.errorString("stdCallBackProc", "---trans TERMINATE---");

			remoteArgs[0] = 14;
			remoteArgs[1] = cTransactionStatus;
			remoteArgs[2] = -7;
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;

		}

		case 2:
		case 1: {
			// For status 2, strings 1 and 2 are not rewritten, so they still hold the previous
			// call's values.
			if (cTransactionStatus == 2) {
				Logger.errorString("StdEMVCorePart", "trans denial ");
			}  
			else {
				remoteStrings[1] = String.valueOf(emvProc.nCvmFlag);
				remoteStrings[2] = String.valueOf(emvProc.bSignatrue);
				Logger.warnString("StdEMVCorePart", "trans approved ");
			} 

			remoteArgs[0] = 10;
			remoteArgs[1] = cTransactionStatus;
			remoteStrings[0] = null;
			tlvdata = EmvUtilsOperate.getEmvData("DF31", 0);
			if (tlvdata != null) {
				remoteStrings[0] = ByteUtil2.toHexString(tlvdata);
			}
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			} 
			break;

		}

		case 0: {
			break;
		}

		case -21: {

			remoteArgs[0] = 14;
			remoteArgs[1] = cTransactionStatus;
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;

		}

		default: {
			break;
		}
		}

		return cTransactionStatus;

	}

	/**
	 * Complete the transaction once the online authorisation result is known.
	 * 
	 * @param request request data
	 * @return
	 */
	public int emvFinal(EmvTransData request) {
		Logger.debugLong("StdEMVCorePart","=====emvFinal=======");
		// Return codes: 0 on cancel, -1 on online timeout, 1 approved, 2 declined, or the negative
		// EMV_Final error.
		if (EmvProcess.isRfidDone()||EmvProcess.isPbocDone()) {
			Logger.errorString("StdEMVCorePart","=====std EMV_Final cancel");
			return 0;
		}
		int ret = 0;
		if (EmvTransactionState.getInstance().isOnlineResultTimeOut())
		{
			this.notifyResult(30);
			return -1;
		}
		// nOnlineRes is 0 when the online result is set and -1 otherwise.
		this.emvProc.nOnlineRes = EmvTransactionState.getInstance().isOnlineResult()?0:-1;
		byte[] buff = null;
		this.emvProc.szResponse = new byte[32];
		this.emvProc.pszField55 = new byte[1024];
		this.emvProc.nField55Len = 0;
		if (!TextUtils.isEmpty(EmvTransactionState.getInstance().getResponseCode())) {
			buff = EmvTransactionState.getInstance().getResponseCode().getBytes();

			// The response code is copied only when it fits the 32-byte szResponse; a longer code
			// leaves the buffer zeroed.
			if ((buff != null)
					&& (buff.length <= this.emvProc.szResponse.length))
				System.arraycopy(buff, 0, this.emvProc.szResponse, 0,
						buff.length); 
		}
		if (!TextUtils.isEmpty(EmvTransactionState.getInstance().getCardInfo())) {
			// The card info is decoded from hex, ignoring spaces, and becomes field 55 for the
			// kernel.
			buff = HexUtil.hexToBytesIgnoringSpaces(EmvTransactionState.getInstance().getCardInfo());

			if (buff != null) {
				this.emvProc.pszField55 = new byte[1024];
				if (buff.length <= this.emvProc.pszField55.length)
					System.arraycopy(buff, 0, this.emvProc.pszField55, 0,
							buff.length);
				this.emvProc.nField55Len = buff.length;
			} 
		}

		if (!TextUtils.isEmpty(EmvTransactionState.getInstance().getResponseCode()))
		{
			if (EmvTransactionState.getInstance().getResponseCode().equals("00"))
			{
			}

		}

		// When verification is disabled, EMV_Final is skipped and the decision is local: an empty
		// response code or "00" approves, any other code declines.
		if (!EmvTransactionState.getInstance().getVerifyEnabled() ) {
			Logger.infoString("StdEMVCorePart","Online Auth : " + EmvTransactionState.getInstance().getVerifyEnabled());
			Logger.infoString("StdEMVCorePart","getOnlineRespCode : " + EmvTransactionState.getInstance().getResponseCode());
			if (TextUtils.isEmpty(EmvTransactionState.getInstance().getResponseCode())
					|| EmvTransactionState.getInstance().getResponseCode().equals("00"))
			{
				this.notifyResult(1);
				return 1;
			}
			else
			{
				this.notifyResult(2);
				return 2;
			}

		}
		ret = NativeClassEmv.EMV_Final(this.emvProc);
		Logger.infoString("StdEMVCorePart","emvFinal ret = " + ret+","+this.emvProc.nEmvRet);

		// A negative result with nEmvRet -1 counts as a decline. Any other negative is sent as
		// command 14 with status 30 and the kernel code in slot 2.
		if (ret < 0)
		{

			if(this.emvProc.nEmvRet==-1)
			{
				this.notifyResult(2);
				return 2;
			}

			remoteArgs[0] = 14;
			remoteArgs[1] = 30;
			remoteArgs[2] = ret;
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}	

			return ret;

		}
		else
		{
			Logger.debugLong("StdEMVCorePart","emvFinal pIcEmvProc.nEmvRet = " + this.emvProc.nEmvRet);

			if (this.emvProc.nEmvRet == 0)
				this.notifyResult(1);//approved
			else
			{
				this.notifyResult(2);
				return 2;
			}	
			return 1;
		}
	}

	/**
	 * start processing transaction.
	 * 
	 * @param request request data
	 * @return
	 */
	public int emvStart(EmvTransData request)  
	{ 
		// checkMagFirst is cleared and the contact AID files are applied before anything else. The
		// request is stored even when the cancel check then stops the flow.
		MagCardReaderService.checkMagFirst = false;
		MultipleAidConfig.applyContactAidFiles(true);
		Logger.debugLong("StdEMVCorePart","=====emvStart=======");
		setRequest(request);
		if (EmvProcess.isRfidDone()||EmvProcess.isPbocDone()) {
			Logger.errorString("StdEMVCorePart","=====std EMV_Start cancel");
			this.notifyResult(-21);
			return 0;
		}

		// Returns 250 when the kernel succeeds, so emvTrans can follow. It returns 0 on cancel and
		// the negative code otherwise.
		int ret = NativeClassEmv.EMV_Start(this.emvProc);
		Logger.infoString("StdEMVCorePart","emvStart fallback(-4)  ret = " + ret);

		if (ret < 0)
		{
			// Slot 2 carries the kernel code on both error paths, including the -21 notification,
			// which does not set slot 2 itself.
			remoteArgs[2] = ret;
			if (ret == -2)
			{
				this.notifyResult(-21);
			}
			else
			{
				int startret = 30;
				remoteArgs[0] = 14;
				// The message is read into a 100-byte buffer and only logged.
				byte[] data = new byte[100];
				NativeClassEmv.Emv_GetErrMSG(data);
				Logger.debugLong("StdEMVCorePart","NativeClassEmv.Emv_GetErrCode() = " + new String(data));
				// With fallback open, if Emv_ISErrCode(308) returns 1 the result becomes -4, and
				// the dispatcher gets slot 1 = 4 instead of 30; that -4 is also what this method
				// returns.
				if(FallbackConfig.getInstance().isFallbackOpen())
				{
					if(NativeClassEmv.Emv_ISErrCode(308)==1)
					{
						ret=-4;
					}
				}
				remoteArgs[1] = ret==-4 ? 4:startret;
				try { 
					EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}	
		}
		else
		{
			Logger.debugLong("StdEMVCorePart","emvStart pIcEmvProc.nEmvRet = " + this.emvProc.nEmvRet);
			return 250 ;
		}
		return ret;
	}

 
	/**
	 * Transaction processing after emvStart; the kernel decides between
	 * AAC, ARQC and TC.
	 * 
	 * @param request request data
	 */
	public int emvTrans(EmvTransData request) 
	{
		Logger.debugLong("StdEMVCorePart","=====emvTrans=======");
		if (EmvProcess.isRfidDone() || EmvProcess.isPbocDone()  ) {
			Logger.errorString("StdEMVCorePart","=====std emvTrans cancel");
			notifyResult(-21);
			return 0;
		}

		// On a negative result, command 14 is sent with -21 for -2 and 30 otherwise. nEmvRet then
		// decides: -1 declines (returns 2), 0 approves (returns 1), 1 goes online after an
		// optional forced PIN. Online and any other nEmvRet return 250.
		int ret = NativeClassEmv.EMV_Trans(this.emvProc);

		Logger.infoString("StdEMVCorePart","emvTrans ret = " + ret);

		if (ret < 0)
		{
			remoteArgs[0] = 14;
			remoteArgs[1] = ret==-2 ? -21:30;
			remoteArgs[2] = ret;
			try { 
				EmvCallbackDispatcher.getInstance().dealCallBackEvent(remoteArgs, remoteStrings);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return ret;
		}

		this.emvProc.nRet = (ret== 5 ? -8039 : ret);

		Logger.debugLong("StdEMVCorePart","emvTrans pIcEmvProc.nEmvRet = " + this.emvProc.nEmvRet);

		if (this.emvProc.nEmvRet == -1)  
		{
			this.notifyResult(2);
			return 2;
		}
		else if (this.emvProc.nEmvRet == 0)  
		{
			this.notifyResult(1);
			return 1;
		}
		else if (this.emvProc.nEmvRet == 1)
		{
			Logger.debugLong("StdEMVCorePart"," bForceOnlinePin = "+forcePinFlag);
			if (this.forcePinFlag)
			{
				boolean isForcePin = isForcePinRequired();
				Logger.infoString("StdEMVCorePart","isForcePin = "+isForcePin);
				if (isForcePin) {
					// PAN (5A) and amount (9F02) are read with a default length of 8. Only -7,
					// meaning no PIN was stored, cancels with -21 and returns 0; other results
					// continue to the go-online report.
					byte[] pszPan = EmvUtilsOperate.getEmvDataOrDefault("5A", 8);
					byte[] pPinLimit = EmvUtilsOperate.getEmvDataOrDefault("9F02", 8);
					byte[] pszPin = new byte[12];

					int nRet = kernelCallback.GetOnlinePin(pszPan, pPinLimit, pszPin);
					if (nRet == -7)
					{
						remoteArgs[2] = nRet;
						this.notifyResult(-21);//CancelProcessEMV
						return 0;
					}
				}

			}
			Logger.debugLong("StdEMVCorePart","emvTrans pIcEmvProc.bSignatrue = " + this.emvProc.bSignatrue);
			this.notifyResult(51);//GoOnlineProcess
		}

		return 250;

	}

	/**
	 * Step after emvTrans on the RuPay hand-off from the contactless flow. emvTrans has already
	 * reported the kernel's decision, so only a cancel is handled here; 250 lets emvFinal follow.
	 */
	public int afterEmvTrans(EmvTransData request)
	{
		Logger.debugLong("StdEMVCorePart","=====afterEmvTrans=======");
		if (EmvProcess.isRfidDone() || EmvProcess.isPbocDone()) {
			Logger.errorString("StdEMVCorePart","=====std afterEmvTrans cancel");
			notifyResult(-21);
			return 0;
		}
		return 250;
	}

	/**
	 * building response of string into BUNDLE protocol.
	 */
	public Bundle buildResultBundle(int status, Bundle singOut) {
		// Uses the shared emvProc, so the bundle reflects whatever the last kernel step wrote.
		return EmvFinalHelper.runEmvFinal(status, singOut, emvProc);
	}


	public int init()
	{
		// Must run before start. Only init registers the callbacks, and the kernel callbacks write
		// into these arrays.
		remoteArgs = new int[3];
		remoteStrings = new String[20];
		currentRequest = null;
		registerCallbacks();
		initEmvProc();
		return 0;
	}


	/**
	 * Start the contact flow.
	 * 
	 * @param params request data
	 */

	public int start(EmvTransData params) {
		// Fresh arrays drop values left by an earlier transaction. The callbacks and
		// currentRequest are left as they are, and emvStart sets the request.
		remoteArgs = new int[3];
		remoteStrings = new String[20];
		initEmvProc();
		return emvStart(params);
	}



}
