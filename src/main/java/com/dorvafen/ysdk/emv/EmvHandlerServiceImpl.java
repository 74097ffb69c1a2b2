/*
 * Implements the EmvHandler binder service as a process-wide singleton that turns remote calls
 * into work on the native EMV kernel (NativeClassEmv) and its helpers. Configuration calls convert
 * AID, CAPK, terminal, blacklist, dynamic-limit and revoked-certificate data into native
 * structures or TLV hex strings and pass them on, returning the native result code. Transaction
 * calls hand off to EmvTransaction, and the many onSet*Response callbacks store the host's answers
 * on the shared EmvTransactionState singleton. Card search runs on one CardDetector thread held in
 * a field. Data readers pack TLVs from kernel state and may add the last DUKPT KSN to the caller's
 * bundle.
 */
package com.dorvafen.ysdk.emv;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.dorvafen.emv.EmvStBlackCard;
import com.dorvafen.emv.EmvStBlackCardHash;
import com.dorvafen.emv.EmvStBlackCardMac;
import com.dorvafen.emv.EmvStCapk;
import com.dorvafen.emv.EmvStTermAid;
import com.dorvafen.emv.EmvStTermParam;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.yapi.emv.EmvAidPara;
import com.dorvafen.yapi.emv.EmvBlackCard;
import com.dorvafen.yapi.emv.EmvBlackCardHash;
import com.dorvafen.yapi.emv.EmvBlackCardMac;
import com.dorvafen.yapi.emv.EmvCapk;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.EmvTermDRL;
import com.dorvafen.yapi.emv.ICheckCardListener;
import com.dorvafen.yapi.emv.OnEmvProcessListener;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.PinpadKeyStore;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;
import com.dorvafen.ysdk.emv.config2.CertBlackList;
import com.dorvafen.ysdk.emv.config2.DynamicLimitManager;
import com.dorvafen.ysdk.emv.config2.EmvTransaction;
import com.dorvafen.ysdk.component.tlv.BaseComponentTlvs;
import com.dorvafen.ysdk.device.BundleUtil;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.HexUtil2;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import app.track.tlv.JioTrackTlvs;

import java.util.ArrayList;
import java.util.List;

public class EmvHandlerServiceImpl extends EmvHandler.Stub {

	/**
	 * Context kept from the first getInstance call and used to build every EmvUtilsOperate,
	 * EmvTransaction and BaseComponentTlvs in this class.
	 */
	private Context context = null;
	private static EmvHandlerServiceImpl instance;

	private EmvHandlerServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still yield one instance; a context
	 * passed on any later call is ignored and the first one stays in use.
	 */
	public synchronized static EmvHandlerServiceImpl getInstance(Context context) {
		if (instance == null) {
			instance = new EmvHandlerServiceImpl(context);
		}
		return instance;
	}

	/**
	 * Adds one AID record given as raw TLV bytes: the bytes become a hex string and go to
	 * updateAid with flag 1, the same flag setAidParaList uses to add. A null or empty array
	 * returns -2 before the native layer is touched.
	 */
	@Override
	public int addAidParam(byte[] param) {
		Logger.infoString(TAG, "================addAidParam=================");

		if (param == null || param.length == 0) {
			return -2;
		}

		int retcode = new EmvUtilsOperate(context).updateAid(
				1,
				HexUtil2.toHexString(param));
		return retcode;
	}

	/**
	 * Same path as addAidParam but for a CA public key through updateCapk; a null or empty array
	 * returns -2.
	 */
	@Override
	public int addCAPKParam(byte[] param) {
		Logger.infoString(TAG, "================addCAPKParam=================");

		if (param == null || param.length == 0) {
			return -2;
		}
		int retcode = new EmvUtilsOperate(context).updateCapk(
				1,
				HexUtil2.toHexString(param));
		return retcode;
	}

	/**
	 * Only sets CardDetector's static cancel flag; the running detector thread is neither joined
	 * nor cleared here, unlike in stopCheckCardThread.
	 */
	@Override
	public void cancelCheckCard() {

		CardDetector.setCancelled(true);

	}

	/**
	 * Flag 3 asks updateAid to empty the AID table; its result is only logged, so the caller gets
	 * no failure signal.
	 */
	@Override
	public void clearAIDParam() {
		Logger.infoString(TAG, "================clearAIDParam=================");
		Logger.infoString(
				TAG,
				"clearAIDParam optFlag ret  = "
						+ new EmvUtilsOperate(context).updateAid(
								3, null)); // 清空AID

	}

	@Override
	public void clearCAPKParam() {
		Logger.infoString(TAG, "================clearCAPKParam=================");
		Logger.infoString(
				TAG,
				"clearCAPKParam optFlag ret  = "
						+ new EmvUtilsOperate(context).updateCapk(
								3, null)); // 清空CAPK

	}

	/**
	 * Teardown order is contactless session first, then the running EmvTransaction, then the PBOC
	 * flow; the closing log reports whether EmvProcess now sees the flow as done.
	 */
	@Override
	public void endPBOC() {
		Logger.infoString(TAG, "==========Emv endPBOC===========");
		EmvProcess.finishRfid();
		EmvTransaction.cancel();
		EmvProcess.finishPboc();
		Logger.infoString(TAG, "isPBOCEnd: " + EmvProcess.isPbocDone());
	}

	/**
	 * Reads AIDs by 1-based index: num is the count plus one, so a count of 3 reads indices 1, 2
	 * and 3. Entries whose conversion returns null are dropped, and an all-empty result is
	 * returned as null rather than an empty list.
	 */
	@Override
	public List<EmvAidPara> getAidParaList() {
		Logger.infoString(TAG,
				"================getAidParaList=================");
		List<EmvAidPara> aidParaList = new ArrayList<EmvAidPara>();

		EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);
		int num = emvMgr.getAidNum() + 1;
		Logger.infoString(TAG, "num >> " + num);
		for (int i = 1; i < num; i++) {
			EmvStTermAid aid = emvMgr.getAid(i);
			EmvAidPara aidPara = EmvParamConverter.buildAidPara(aid, context);
			if (aidPara != null) {
				aidParaList.add(aidPara);
				EmvAidParaLogger.logAidPara(aidPara);
			} else {
				Logger.errorString(TAG, "num >> " + num);
			}
		}

		Logger.infoString(TAG, "aidParaList.size() = " + aidParaList.size());

		if (aidParaList.size() == 0)
			return null;

		return aidParaList;
	}

	/**
	 * The count comes straight from the native CAPK table and each key is read by 1-based index
	 * through EmvUtilsOperate; an empty table yields null instead of an empty list.
	 */
	@Override
	public List<EmvCapk> getCapkList() {
		Logger.infoString(TAG, "================getCapkList=================");

		List<EmvCapk> capkList = new ArrayList<EmvCapk>();

		EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);
		int num = NativeClassEmv.Emv_GetCAPKNum() + 1;
		for (int i = 1; i < num; i++) {
			EmvStCapk capk = emvMgr.getCapk(i);

			EmvCapk ecapk = EmvParamConverter.buildCapk(capk);

			capkList.add(ecapk);

		}

		Logger.infoString(TAG, "capkList.size() = " + capkList.size());

		if (capkList.size() == 0)
			return null;

		return capkList;
	}

	/**
	 * Gate for initTermConfig: any one of the six keys is enough, so a bundle holding only curCode
	 * passes.
	 */
	private boolean hasTermConfigKey(Bundle dataBundle) {
		boolean hasTermId = dataBundle.containsKey("termId");
		boolean hasTermType = dataBundle.containsKey("termType");
		boolean hasTermCap = dataBundle.containsKey("termCap");
		boolean hasAddTermCap = dataBundle.containsKey("additionalTermCap");
		boolean hasCountryCode = dataBundle.containsKey("countryCode");
		boolean hasCurCode = dataBundle.containsKey("curCode");

		return hasTermId || hasTermType || hasTermCap || hasAddTermCap
				|| hasCountryCode || hasCurCode;
	}

	/**
	 * Builds the native terminal parameter block from the bundle and writes it in one
	 * Emv_SetTerminalParam call, whose result is returned. A null bundle gives -2, and a bundle
	 * without any key checked by hasTermConfigKey gives -8011.
	 */
	@Override
	public int initTermConfig(Bundle dataBundle) {
		Logger.infoString(TAG,
				"================initTermConfig=================");
		if (dataBundle == null) {
			return -2;
		}

		Logger.infoString(TAG, BundleUtil.bundleToString(dataBundle));

		if (!hasTermConfigKey(dataBundle)) {
			Logger.infoString("aidParaToAidInfo getTermCap", " Emv_PARA_ERR ");
			return -8011;
		}

		EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);

		// Starts from the block currently stored by the kernel, so the byte-array fields are
		// written into that existing structure instead of into a fresh one.
		EmvStTermParam stTermPara = emvMgr.getTermParamRaw();

		// set terminal capability
		BytesUtil.copyAllLogged(stTermPara.szTermCap_b_9F33,
				dataBundle.getByteArray("termCap"), "szTermCap_b_9F33");
		Logger.infoBytes("aidParaToAidInfo getTermCap",
				stTermPara.szTermCap_b_9F33);

		// Booleans from the bundle are stored as byte 1 or 0, with false as the default when the
		// key is absent.
		stTermPara.cEcIndicator_9F7A = dataBundle.getBoolean(
				"BatchDataCapture", false) ? (byte) 1 : (byte) 0;

		// set additional terminal capability
		BytesUtil.copyAllLogged(stTermPara.szAddTermCap_b_9F40,
				dataBundle.getByteArray("additionalTermCap"),
				"szAddTermCap_b_9F40");

		BytesUtil.copyAllLogged(stTermPara.szAddTermCapEx_b_DF3A,
				dataBundle.getByteArray("additionalTermCapEx"),
				"szAddTermCapEx_b_DF3A");

		// set terminal type
		stTermPara.cTypeTerm_n_9F35 = dataBundle.getByte("termType",
				(byte) 34);

		// 9F39: POS entry mode
		stTermPara.cEntryMode_n_9F39 = dataBundle.getByte(
				"EntryMode_n_9F39", (byte) 34);

		stTermPara.cRefCurrExp_n_9F3D = dataBundle.getByte(
				"RefCurrExp_n_9F3D", (byte) 2);

		// set terminal id
		BytesUtil.copyAllLogged(stTermPara.szTermId_an_9F1C,
				dataBundle.getByteArray("termId"), "szTermId_an_9F1C");

		// set country code
		BytesUtil.copyAllLogged(stTermPara.szTermCountryCode_b_9F1A,
				dataBundle.getByteArray("countryCode"),
				"szTermCountryCode_b_9F1A");

		// set currency code
		BytesUtil.copyAllLogged(stTermPara.szCurCode_n_5F2A,
				dataBundle.getByteArray("curCode"), "szCurCode_n_5F2A");

		BytesUtil.copyAllLogged(stTermPara.szMerCateCode_n_9F15,
				dataBundle.getByteArray("MerCateCode_n_9F15"),
				"szMerCateCode_n_9F15");

		BytesUtil.copyAllLogged(stTermPara.szMerID_ans_9F16,
				dataBundle.getByteArray("MerID_ans_9F16"), "szMerID_ans_9F16");

		BytesUtil.copyAllLogged(stTermPara.szMerNameLoc_ans,
				dataBundle.getByteArray("szMerNameLoc"), "szMerNameLoc_ans");

		BytesUtil.copyAllLogged(stTermPara.szRefCurrCode_n_9F3C,
				dataBundle.getByteArray("RefCurrCode_n_9F3C"),
				"szRefCurrCode_n_9F3C");

		BytesUtil.copyAllLogged(stTermPara.szIFD_an_9F1E,
				dataBundle.getByteArray("IFD_an_9F1E"), "szIFD_an_9F1E");

		BytesUtil.copyAllLogged(stTermPara.szTransProp_9F66,
				dataBundle.getByteArray("trans_prop_9F66"), "szTransProp_9F66");
		BytesUtil.copyAllLogged(stTermPara.szAcqID_n_9F01,
				dataBundle.getByteArray("AcqID_n_9F01"), "szAcqID_n_9F01");
		// The "k21" byte defaults to 0 and is only passed to HardwareCommands to set the log
		// level; it is not stored in the terminal block.
		byte k21 = dataBundle.getByte("k21", (byte) 0);
		HardwareCommands.setLogLevelUnlessDebuggable(k21);

		// Both values are fixed on every call whatever the bundle holds.
		stTermPara.bZeroAmtAllowed = (byte) 0x00;
		stTermPara.c9F1BCheck = 1;
		stTermPara.cAmexIsDisableSign = dataBundle.getBoolean(
				"cAmexIsDisableSign", false) ? (byte) 1 : (byte) 0;

		Logger.infoBytes("szMerNameLoc_ans ", stTermPara.szMerNameLoc_ans);
		Logger.infoBytes("szTermCountryCode_b_9F1A ",
				stTermPara.szTermCountryCode_b_9F1A);
		Logger.infoBytes("szTransProp_9F66 ", stTermPara.szTransProp_9F66);

		Logger.infoByte("cAmexIsDisableSign ", stTermPara.cAmexIsDisableSign);
		// These copies use copyAll rather than copyAllLogged, so they leave no per-field log; the
		// three length bytes below default to 0 when absent.
		BytesUtil.copyAll(stTermPara.szATOL,
				dataBundle.getByteArray("pureATOL"));
		BytesUtil.copyAll(stTermPara.szMTOL,
				dataBundle.getByteArray("pureMTOL"));
		BytesUtil.copyAll(stTermPara.szATDOL,
				dataBundle.getByteArray("pureATDOL"));
		BytesUtil.copyAll(stTermPara.szContactless_capability,
				dataBundle.getByteArray("pureContactlessCability"));
		stTermPara.cATOLLen = dataBundle.getByte("pureATOLLen", (byte) 0);
		stTermPara.cMTOLLen = dataBundle.getByte("pureMTOLLen", (byte) 0);
		stTermPara.cATDOLLen = dataBundle.getByte("pureATDOLLen", (byte) 0);

		stTermPara.cPOSIO = dataBundle.getByte("purePOSIO", (byte) 0);
		// Currency exponent defaults to 2 when CURRENCY_EXP is missing.
		stTermPara.cCurExp_n_5F36 = dataBundle.getByte("CURRENCY_EXP",
				(byte) 2);

		// Gson dumps the whole block before the native write, so the log shows exactly what the
		// kernel receives.
		Logger.infoString(TAG,"initTermConfig" + new Gson().toJson(stTermPara));
		return NativeClassEmv.Emv_SetTerminalParam(stTermPara);
	}

	private static final String TAG = "EmvHandlerServiceImpl";

	@Override
	public int emvGetEcBalance(int timeout, OnEmvProcessListener listener) {
		Logger.infoString(TAG,
				"================emvGetEcBalance=================");
		return 0;
	}

	/**
	 * A new EmvTransaction is created per call with the singleton's context; the bundle and
	 * listener pass through unchanged and its return code is returned.
	 */
	@Override
	public int emvTrans(Bundle dataBundle, OnEmvProcessListener listener) {
		Logger.infoString(TAG, "====emvTrans====");
		Logger.infoString(TAG, "emvTrans data: " + BundleUtil.bundleToString(dataBundle));
		return new EmvTransaction(context).startEmvTrans(dataBundle, listener);
	}

	/**
	 * Same hand-off as emvTrans but enters through startEmvProcess.
	 */
	@Override
	public int emvProcess(Bundle dataBundle, OnEmvProcessListener listener) {
		Logger.infoString(TAG, "================emvProcess=================");

		return new EmvTransaction(context).startEmvProcess(dataBundle, listener);
	}

	@Override
	public int getEmvCardLog(int num, OnEmvProcessListener listener) {
		Logger.infoString(TAG,
				"================getEmvCardLog=================");
		return 0;
	}

	/**
	 * The callbacks below do not act themselves: each stores the host's answer on the
	 * EmvTransactionState singleton under the setter shown, where the running transaction can pick
	 * it up.
	 */
	@Override
	public void onGetServiceDirectory(int retCode) {
		Logger.infoString(TAG, "====onGetServiceDirectory====");
		Logger.infoString(TAG, "retCode:" + retCode);
		EmvTransactionState.getInstance().setSessionState(retCode);
	}

	@Override
	public void onSetRupayCallback(int type, Bundle dataBundle) {
		Logger.infoString(TAG, "====onSetRupayCallback====");
		Logger.infoString(TAG, "type:" + type);
		Logger.infoString(TAG, "bundle:" + BundleUtil.bundleToString(dataBundle));
		EmvTransactionState.getInstance().setEmvStatus(type, dataBundle);
	}

	@Override
	public int initBlackCardMac() {
		Logger.infoString(TAG, "====initBlackCardMac====");
		return NativeClassEmv.Init_CardBLMac();
	}

	@Override
	public int initBlackCardHash() {
		Logger.infoString(TAG, "====initBlackCardHash====");
		return NativeClassEmv.Init_CardBLHash();
	}

	/**
	 * Copies the card number into the fixed szCardNo buffer together with its length and sequence
	 * number, then adds it to the native card blacklist, with overWrite passed as 1 or 0. Any
	 * exception, such as a null card number, is caught and returned as -1.
	 */
	@Override
	public int addBlackCard(EmvBlackCard emvBlackCard, boolean overWrite) {
		try {
			Logger.infoString(TAG, "====addBlackCard====");
			Logger.infoString(TAG, "cover:" + overWrite);
			Logger.infoString(TAG, "emvBlackCard:"
					+ new Gson().toJson(emvBlackCard));
			EmvStBlackCard emvStBlackCard = new EmvStBlackCard();
			BytesUtil.copyPrefix(emvStBlackCard.szCardNo,
					emvBlackCard.getCardNo(), emvBlackCard.getCardNo().length);
			emvStBlackCard.cLen = emvBlackCard.getLen();
			emvStBlackCard.cIndex = emvBlackCard.getCardSn();
			return NativeClassEmv.Emv_AddCardBL(emvStBlackCard,
					overWrite ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The hash key is looked up by key index through BytesUtil.getPinKey; a missing key returns
	 * -1, while an exception returns -2. cHashKeyLen is the key length cast to a byte, so a
	 * 16-byte key stores 16.
	 */
	@Override
	public int addBlackCardHash(EmvBlackCardHash blackCardHash,
			boolean overWrite) {
		Logger.infoString(TAG, "====addBlackCardHash====");
		try {
			Logger.infoString(TAG, "cover:" + overWrite);
			Logger.infoString(TAG, "EmvBlackCardHash:"
					+ new Gson().toJson(blackCardHash));
			EmvStBlackCardHash emvBlackCardHash = new EmvStBlackCardHash();
			byte[] key = BytesUtil.getPinKey(blackCardHash.getKeyIndex());
			if ((key) == null) {
				Logger.errorString(TAG, "key is null");
				return -1;
			}
			BytesUtil.copyPrefix(emvBlackCardHash.szHash,
					blackCardHash.getHash(), blackCardHash.getHash().length);
			BytesUtil.copyPrefix(emvBlackCardHash.szHashKey, key, key.length);
			emvBlackCardHash.cHashKeyLen = (byte) key.length;
			return NativeClassEmv.Emv_AddCardBLHash(emvBlackCardHash,
					overWrite ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}

	/**
	 * Unlike the hash variant, the MAC key comes from PinpadKeyStore by index. A missing key
	 * returns -1 and any exception returns -2; both key and MAC value are copied as prefixes into
	 * the fixed native buffers.
	 */
	@Override
	public int addBlackCardMac(EmvBlackCardMac blackCardMac, boolean overWrite) {
		Logger.infoString(TAG, "====addBlackCardMac====");
		try {
			Logger.infoString(TAG, "cover:" + overWrite);
			Logger.infoString(TAG, "blackCardMac.getIndex: "
					+ blackCardMac.getIndex());
			Logger.infoString(TAG, "blackCardMac.macValue: "
					+ ByteUtils.toHexString(blackCardMac.getMacValue()));

			byte[] key = PinpadKeyStore.readKey(blackCardMac.getIndex());

			if (key == null) {
				return -1;
			}

			EmvStBlackCardMac stBlackMac = new EmvStBlackCardMac();
			BytesUtil.copyPrefix(stBlackMac.szMacKey, key, key.length);
			BytesUtil.copyPrefix(stBlackMac.szMacValue,
					blackCardMac.getMacValue(), blackCardMac.getMacValue().length);
			Logger.infoString(TAG, "stBlackMac.szMacKey length: "
					+ key.length);
			Logger.infoString(TAG, "stBlackMac.szMacValues: "
					+ ByteUtils.toHexString(stBlackMac.szMacValue));

			return NativeClassEmv.Emv_AddCardBLMac(stBlackMac,
					overWrite ? 1 : 0);
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		}
	}

	/**
	 * Clearing the card blacklist is done by re-initialising the native table.
	 */
	@Override
	public int clearBlackCard() {
		Logger.infoString(TAG, "====clearBlackCard====");
		return NativeClassEmv.Init_CardBL();
	}

	/**
	 * Reads entries by 1-based index, so a count of 2 asks for 1 and 2. An index whose lookup
	 * returns nonzero is skipped quietly, and a count of 0 returns null rather than an empty list.
	 */
	@Override
	public List<EmvBlackCard> getBlackCard() {
		Logger.infoString(TAG, "====getBlackCard====");
		List<EmvBlackCard> blackCardList = new ArrayList<>();
		int num = NativeClassEmv.EMV_GetCardBLnum();
		Logger.infoString(TAG, "getBlackCard Num:" + num);
		if (num == 0) {
			return null;
		}

		for (int i = 1; i < num + 1; i++) {
			EmvStBlackCard stBlackCard = new EmvStBlackCard();
			EmvBlackCard blackCard = new EmvBlackCard();
			int ret = NativeClassEmv.EMV_GetCardBLbyIndex(stBlackCard, i);
			if (ret == 0) {
				Logger.infoString(TAG, "EMV_GetCardBLbyIndex:"
						+ new Gson().toJson(stBlackCard));
				blackCard.setCardNo(stBlackCard.szCardNo);
				blackCard.setCardSn(stBlackCard.cIndex);
				blackCard.setLen(stBlackCard.cLen);
				blackCardList.add(blackCard);
			}
		}
		return blackCardList;
	}

	@Override
	public int getCardBlackCardHashNum() {
		Logger.infoString(TAG, "====getCardBlackCardHashNum====");
		return NativeClassEmv.EMV_GetCardBLHashnum();
	}

	@Override
	public int getCardBlackCardMacNum() {
		Logger.infoString(TAG, "====getCardBlackCardMacNum====");
		return NativeClassEmv.EMV_GetCardBLMacNum();
	}

	/**
	 * Builds the same native structure as addBlackCard so the kernel can match the entry to
	 * remove; any exception becomes -1.
	 */
	@Override
	public int delBlackCard(EmvBlackCard emvBlackCard) {
		try {
			Logger.infoString(TAG, "====delBlackCard====");
			Logger.infoString(TAG, "emvBlackCard:"
					+ new Gson().toJson(emvBlackCard));
			EmvStBlackCard emvStBlackCard = new EmvStBlackCard();
			BytesUtil.copyPrefix(emvStBlackCard.szCardNo,
					emvBlackCard.getCardNo(), emvBlackCard.getCardNo().length);
			emvStBlackCard.cLen = emvBlackCard.getLen();
			emvStBlackCard.cIndex = emvBlackCard.getCardSn();
			return NativeClassEmv.Emv_DelCardBL(emvStBlackCard);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Key lookup and structure building mirror addBlackCardHash, but a missing key and an
	 * exception both return -1 here.
	 */
	@Override
	public int delBlackCardHash(EmvBlackCardHash blackCardHash) {
		Logger.infoString(TAG, "====delBlackCardHash====");
		try {
			Logger.infoString(TAG, "EmvBlackCardHash:"
					+ new Gson().toJson(blackCardHash));
			EmvStBlackCardHash emvBlackCardHash = new EmvStBlackCardHash();
			byte[] key = BytesUtil.getPinKey(blackCardHash.getKeyIndex());
			if ((key) == null) {
				return -1;
			}
			BytesUtil.copyPrefix(emvBlackCardHash.szHash,
					blackCardHash.getHash(), blackCardHash.getHash().length);
			BytesUtil.copyPrefix(emvBlackCardHash.szHashKey, key, key.length);
			emvBlackCardHash.cHashKeyLen = (byte) key.length;
			return NativeClassEmv.Emv_DelCardBLHash(emvBlackCardHash);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Mirrors addBlackCardMac, including the PinpadKeyStore key lookup; a missing key or an
	 * exception returns -1.
	 */
	@Override
	public int delBlackCardMac(EmvBlackCardMac blackCardMac) {
		Logger.infoString(TAG, "====delBlackCardMac====");
		try {
			Logger.infoString(TAG, "blackCardMac:"
					+ new Gson().toJson(blackCardMac));
			EmvStBlackCardMac stBlackMac = new EmvStBlackCardMac();
			byte[] key = PinpadKeyStore.readKey(blackCardMac.getIndex());
			if (key == null) {
				return -1;
			}
			BytesUtil.copyPrefix(stBlackMac.szMacKey, key, key.length);
			BytesUtil.copyPrefix(stBlackMac.szMacValue,
					blackCardMac.getMacValue(), blackCardMac.getMacValue().length);
			return NativeClassEmv.Emv_DelCardBLMac(stBlackMac);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public void onSetAIDParameterResponse(EmvAidPara aidPara) {
	}

	@Override
	public void onSetCAPubkeyResponse(EmvCapk capk) {
	}

	@Override
	public void onSetCertVerifyResponse(boolean b) {

		Logger.infoString(TAG,
				"================onSetCertVerifyResponse=================");
		EmvTransactionState.getInstance().setMsrEnableSignal(b);
	}

	@Override
	public void onSetInputAmountResponse(String amount) {

		Logger.infoString(TAG, "==========onSetInputAmountResponse===========" + amount);
		EmvTransactionState.getInstance().setErrorCode(amount);

	}

	/**
	 * Pulls the response code from "rejCode" and the issuer data from "recv_ARPC_data". Field39
	 * keeps its "00" default only when the whole bundle is null; with a bundle that lacks the key,
	 * getString yields null. The issuer data is stored as hex together with the auth status.
	 */
	@Override
	public void onSetOnlineProcResponse(int authStatus, Bundle contextMap) {
		Logger.infoString(TAG,
				"================onSetOnlineProcResponse=================");
		Logger.infoString(TAG, "data: " + BundleUtil.bundleToString(contextMap));

		String field39 = "00";
		byte[] field55 = null;
		String field55Hex;


		if(contextMap!=null){
			field39 = contextMap.getString("rejCode");
			field55 = contextMap.getByteArray("recv_ARPC_data");
		}

		Logger.infoString(TAG, "retCode: " +authStatus);
		Logger.infoString(TAG, "field39: " + field39);
		Logger.infoString(TAG, "field55: " + ByteUtils.toHexString(field55));
		field55Hex = HexUtil2.toHexString(field55);
		EmvTransactionState.getInstance().setOnlineResultInfo(authStatus,
				field39, field55Hex);

	}

	@Override
	public void onSetSelAppResponse(int appSelNo) {
		Logger.infoString(TAG, "================onSetSelAppResponse================= "
						+ appSelNo);
		EmvTransactionState.getInstance().setEmvActionType(appSelNo);
	}

	@Override
	public void onSetSelectAccountTypeResponse(int choice) {
		Logger.infoString(TAG,
				"================onSetSelectAccountTypeResponse=================");
		EmvTransactionState.getInstance().setEmvStatus(choice);

	}

	@Override
	public void onSetCheckServiceBlackList(int retCode) {

		Logger.infoString(TAG, "====onSetCheckServiceBlackList====");
		Logger.infoString(TAG, "retCode:" + retCode);
		EmvTransactionState.getInstance().setResultCode(retCode);
	}

	@Override
	public void onSetUpdateServiceAmount(int retCode, String amount,
			byte[] serviceData) {
		Logger.infoString(TAG, "====onSetUpdateServiceAmount====");
		Logger.infoString(TAG, "retCode:" + retCode);
		Logger.infoString(TAG, "amount:" + amount);
		Logger.infoString(TAG, "serviceData:" + ByteUtils.toHexString(serviceData));
		EmvTransactionState.getInstance().setPinInfo(retCode, amount,
				serviceData);

	}

	@Override
	public void onSetTRiskManageResponse(String data) {
	}

	/**
	 * Delegates to DynamicLimitManager and returns its code; clearDynamicLimit below empties the
	 * same native table.
	 */
	@Override
	public int addEmvDynamicLimit(EmvTermDRL emvTermDRL) {
		Logger.infoString(TAG, "====addEmvDynamicLimit====");
		return DynamicLimitManager.addDynamicLimit(emvTermDRL);
	}

	@Override
	public void clearDynamicLimit() {
		Logger.infoString(TAG, "====clearDynamicLimit====");
		NativeClassEmv.Init_DRL();
	}

	@Override
	public void clearCertRevokedList() {
		NativeClassEmv.Init_CertBL();

	}

	/**
	 * Delegates to CertBlackList; clearCertRevokedList empties the native table directly and gives
	 * no result.
	 */
	@Override
	public int addCertRevokedList(byte[] crl) {
		Logger.infoString(TAG, "==========addCertBlackList===========");

		return CertBlackList.addCertBlackList(crl);
	}

	@Override
	public int clearLog() {
		Logger.infoString(TAG, "================clearLog=================");
		return NativeClassEmv.Init_TransLog();

	}

	/**
	 * The result bundle is built by EmvProcessor's singleton from the type and input bundle; this
	 * method only forwards.
	 */
	@Override
	public Bundle onOptionSetOnFinishResponse(int type, Bundle dataBundle) {
		Logger.infoString(TAG,
				"====onOptionSetOnFinishResponse====");

		return EmvProcessor.getInstance().buildResultBundle(type, dataBundle);
	}

	/**
	 * Returns null for a null or empty tag, a null bundle, or any cardType other than 0 or 1.
	 * Otherwise it re-initialises the shared JioTrackTlvs singleton with a fresh BaseComponentTlvs
	 * and this bundle, then transforms the tag.
	 */
	@Override
	public byte[] getTlvs(byte[] tag, int cardType, Bundle dataBundle) {
		Logger.infoString(TAG, "======getTlvs=======");
		Logger.infoString(TAG, "tag:" + HexUtil.bytesToHex(tag));
		Logger.infoString(TAG, "pathId:" + cardType);
		if (tag == null || tag.length == 0 || dataBundle == null)
			return null;

		if (cardType != 0 && cardType != 1) {

			return null;
		}

		JioTrackTlvs trackTlvs = JioTrackTlvs.getInstance();
		Logger.infoString(TAG, "setTrackTlvs");
		trackTlvs.init(new BaseComponentTlvs(context), dataBundle);

		byte[] retvalue = trackTlvs.transform(tag, cardType);

		// When business mode is on, the last KSN for the current DUKPT key index is written into
		// the caller's bundle after the TLVs are built.
		if (BusinessType.isBusinessEnabled()) {
			dataBundle.putString("dukptKsn",
					DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
		}
		Logger.infoString(TAG, "Get Tlv Value:" + retvalue);
		return retvalue;
	}

	@Override
	public void onSetSelectLanguageResponse(int languageIndex) {
		Logger.infoString(TAG,
				"==========onSetSelectLanguageResponse===========");
		EmvTransactionState.getInstance().setMsrStage(languageIndex);

	}

	@Override
	public void onSetIssuerVoiceReferenceResponse(int result) {
		Logger.infoString(TAG,
				"================onSetIssVoiceRefResponse=================");
		EmvTransactionState.getInstance().setEmvResult(result);

	}

	@Override
	public void onSetContactlessOnlinePlaceCardModeResponse(boolean placeCardMode) {
		Logger.infoString(TAG,
				"===========onSetContactlessOnlinePlaceCardModeResponse==========");
		EmvTransactionState.getInstance().setOnlinePlaceCardMode(placeCardMode);

	}

	/**
	 * Only the PIN block length is logged, never its bytes, before it is stored.
	 */
	@Override
	public void onSetCardHolderInputPin(byte[] pinBlock) {
		Logger.infoString(TAG,
				"================onSetCardHolderInputPin=================");
		Logger.infoString(TAG, "pinBlock length:" + (pinBlock == null ? 0 : pinBlock.length));
		EmvTransactionState.getInstance().setPin(pinBlock);

	}

	@Override
	public void onSetConfirmCardNoResponse(boolean confirmed) {
		Logger.infoString(TAG,
				"================onSetConfirmCardNoResponse================= "
						+ confirmed);

		EmvTransactionState.getInstance().setPinResultReturn(confirmed);
	}

	@Override
	public void onSetConfirmDisplayMessage(int result) {
		EmvTransactionState.getInstance().setCardModeSignal(0);
	}

	/**
	 * The native check returns 1 for an error code; every other value maps to false.
	 */
	@Override
	public boolean isErrorCode(int retCode) {

		Logger.infoString(TAG, "==========isErrorCode===========");

		return NativeClassEmv.Emv_ISErrCode(retCode) == 1;
	}

	/**
	 * Converts each AID to a TLV hex string with its list position and adds it with flag 1. A
	 * conversion that returns null is skipped with a warning, and the first nonzero update result
	 * is returned at once, with earlier entries already stored. An empty or null list returns -2,
	 * and three entries that all store return 0.
	 */
	@Override
	public int setAidParaList(List<EmvAidPara> aidParaList) {

		Logger.infoString(TAG,
				"================setAidParaList=================");

		EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);

		int ret = -1;

		if (aidParaList == null || aidParaList.size() == 0) {
			return -2;
		}

		for (int i = 0; i < aidParaList.size(); i++) {
			String iemvAid = EmvParamConverter.aidParaToTlvString(
					aidParaList.get(i), i);
			if (iemvAid == null) {

				Logger.warnString(TAG, "aidInfo NULL ");
				continue;
			}

			Logger.infoString(TAG, "EMVUpdate final AID >>> "
					+ iemvAid);
			ret = emvMgr.updateAid(1, iemvAid);

			Logger.infoString(TAG, "ret >>>  " + ret);

			if (ret != 0) {

				return ret;
			}
		}

		aidParaList.toString();
		return ret;
	}

	/**
	 * A conversion that returns null stops the loop with -8011, and a nonzero update stops it with
	 * that code. Either way, keys before the failing one remain stored; a full run returns 0, and
	 * a null or empty list returns -2.
	 */
	@Override
	public int setCAPKList(List<EmvCapk> rspEmvCapk) {
		Logger.infoString(TAG,
				"================setCAPKList=================");

		EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);

		if (rspEmvCapk == null || rspEmvCapk.size() == 0) {
			return -2;
		}

		int ret = -1;

		for (int i = 0; i < rspEmvCapk.size(); i++) {
			String iemvCapk = EmvParamConverter.capkToTlvString(rspEmvCapk
					.get(i));

			if (iemvCapk == null) {
				return -8011;
			}

			Logger.infoString(TAG, "iemvCapk = " + iemvCapk);
			ret = emvMgr.updateCapk(1, iemvCapk);
			Logger.infoString(TAG, "EMVUpdateCAPK ret = " + ret);

			if (ret != 0) {

				return ret;
			}

		}

		return 0;
	}

	/**
	 * Missing keys, or a null bundle, enable all three card types with a 60 second timeout. Any
	 * earlier detector is stopped before the new CardDetector starts.
	 */
	@Override
	public void searchCard(Bundle param, ICheckCardListener listener) {
		Logger.infoString(TAG, "------searchCard------");

		boolean supportIC = true;
		boolean supportRF = true;
		boolean supportMag = true;
		int timeout = 60;
		if (param != null) {
			supportIC = param.getBoolean("SUPPORT_IC_CARD", true);
			supportRF = param.getBoolean("SUPPORT_RF_CARD", true);
			supportMag = param.getBoolean("SUPPORT_MAG_CARD", true);
			timeout = param.getInt("checkCardTimeOut", 60);

		}
		Logger.infoString(TAG, "supportIC: " + supportIC + ", supportRF: " + supportRF
				+ ", supportMag: " + supportMag);
		stopCheckCardThread();
		checkCardThread = new CardDetector(supportMag, supportIC,
				supportRF, timeout, listener);
		checkCardThread.start();
	}

	/**
	 * Reference to the current CardDetector thread; searchCard replaces it, and
	 * stopCheckCardThread sets it back to null.
	 */
	private CardDetector checkCardThread;


	/**
	 * Raises CardDetector's static stop request, then waits at most 500 ms for the thread to end
	 * before dropping the reference. Exceptions, including an interrupt during the join, are only
	 * printed.
	 */
	private void stopCheckCardThread() {
		// 停止检卡线程
		try {
			CardDetector.requestStop();
			if (checkCardThread != null) {

				checkCardThread.join(500);
				checkCardThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private boolean isIgnoredTag(String tag) {
		String ignoredTags[] = new String[] { "9F74", "91", "71", "72", "9F09", "4D" };
		// The comparison result is not used, so no tag is filtered out
		for (int i = 0; i < ignoredTags.length; i++) {
			tag.equalsIgnoreCase(ignoredTags[i]);
		}
		return false;
	}

	/**
	 * Returns the number of bytes written into rspData, or 0 for null tags, no tags, no packed
	 * data or any exception. rspData must be at least as long as the packed data, otherwise the
	 * copy throws and the catch returns 0.
	 */
	@Override
	public int readEmvData(String[] tlvTags, byte[] rspData, Bundle dataBundle) {
		Logger.infoString(TAG, "==========readEmvData===========");
		if (tlvTags == null) {
			return 0;
		}

		try {
			EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);

			String[] filteredTlvTags = new String[tlvTags.length];

			int i = 0;
			int size = 0;
			while (i < tlvTags.length) {
				if (!isIgnoredTag(tlvTags[i])) {
					filteredTlvTags[size] = tlvTags[i];
					size++;
				}
				i++;
			}

			if (size <= 0) {
				return 0;
			}

			// The kept tags are copied into an exact-size array, so packEmvData never sees the
			// unused null slots left at the end of filteredTlvTags.
			String[] updateTlvTags = new String[size];

			System.arraycopy(filteredTlvTags, 0, updateTlvTags, 0, size);

			byte[] readTlvData = emvMgr.packEmvData(updateTlvTags, dataBundle);

			if (readTlvData == null) {
				Logger.errorString(TAG, "readTlvData is null!");
				return 0;
			}

			Logger.infoString(TAG,
					String.format("readEmvData:%s, data len:%d, bufferLen:%d",
							ByteUtils.toHexString(readTlvData), readTlvData.length,
							rspData.length));

			System.arraycopy(readTlvData, 0, rspData, 0, readTlvData.length);
			// The KSN is added only when a bundle was supplied and business mode is on, after the
			// TLV bytes are copied.
			if (dataBundle != null) {
				if (BusinessType.isBusinessEnabled()) {
					dataBundle.putString("dukptKsn",
							DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
				}
			}
			return readTlvData.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Rejects a null or empty tag or value with -2; otherwise the tag goes to EmvUtilsOperate as a
	 * hex string, the value as raw bytes, and its result code is returned.
	 */
	@Override
	public int setTlv(byte[] tag, byte[] value) {
		Logger.infoString(TAG, "================setTlv=================");
		EmvUtilsOperate emvMgr = new EmvUtilsOperate(context);
		if (tag == null || tag.length == 0 || value == null || value.length == 0) {
			return -2;
		}
		return emvMgr.setTlv(HexUtil2.toHexString(tag), value);
	}
}
