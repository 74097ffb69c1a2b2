/*
 * Turns numbered callback events into calls on one registered OnEmvProcessListener and, for events
 * that need an answer, holds the calling thread until that answer arrives. dealCallBackEvent reads
 * the event type from ieventID[0] and its arguments from the rest of ieventID and from ieventData.
 * For a question event it puts a fresh ConditionVariable in EmvProcess.pbocCondition, calls the
 * listener and blocks. The listener answers through an EmvTransactionState setter, which stores
 * the value and opens that condition. Finish, error and log events end the transaction through
 * notifyFinish, which first cancels the magnetic stripe search.
 */
package com.dorvafen.ysdk.emv;

import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.RemoteException;
import android.os.SystemClock;

import com.dorvafen.emv.EmvTagDef;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.yapi.emv.OnEmvProcessListener;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil2;
import com.dorvafen.ysdk.magcard.MagCardReaderService;
import com.dorvafen.ysdk.magcard.MagCardSearchThread;

import app.codec.ByteUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmvCallbackDispatcher {
    private static EmvCallbackDispatcher instance = null;
    /**
     * Static and weak, so the dispatcher never keeps the listener alive. The caller must hold its
     * own strong reference; once the listener is collected, every event returns -1 and no onFinish
     * is sent.
     */
    private static WeakReference<OnEmvProcessListener> listenerRef = null;

    private EmvCallbackDispatcher() {
    }

    /**
     * Decides whether the error event in dealCallBackEvent goes unreported after
     * EmvProcess.finishRfid. It returns false at once unless isErrorCode matches 308, 2642 or 552
     * and MagCardReaderService.checkMagFirst is set. It then polls
     * MagCardReaderService.searchDone, so the wait is roughly 3 s plus sleep overhead. If the
     * search finished and checkMagFirst is still set, it returns true.
     */
    private boolean waitForMagCheck() {
        EmvHandlerServiceImpl emvInstance = EmvHandlerServiceImpl.getInstance(App.getAppContext());
        boolean isDowngrade = emvInstance.isErrorCode(308) || emvInstance.isErrorCode(2642) || emvInstance.isErrorCode(552);
        Logger.errorString("RFSlOT", "ICC getRF isCheckMag:" + isDowngrade + "," + MagCardReaderService.checkMagFirst);
        if (!isDowngrade || !MagCardReaderService.checkMagFirst) {
            return false;
        }
        Logger.warnString("RFSlOT", "ICC getRF check Mag, start ");
        // Poll up to 3000 times, 1 ms apart, for the magnetic stripe search to finish
        boolean downgrade = true;
        for (int i = 0; i < 3000; i++) {
            if (MagCardReaderService.searchDone) {
                Logger.warnString("RFSlOT", "ICC getRF check Mag," + (i + 1));
                downgrade = false;
                break;
            }
            SystemClock.sleep(1L);
        }
        // checkMagFirst is read a second time, after the wait, so a change made during polling is
        // seen.
        if (MagCardReaderService.checkMagFirst && !downgrade) {
            EmvProcess.finishRfid();
            return true;
        }
        return false;
    }

    /**
     * Creates the instance lazily; synchronized so concurrent first calls get the same object.
     */
    public static synchronized EmvCallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new EmvCallbackDispatcher();
        }
        return instance;
    }

    /**
     * Returns null both when no listener was set and when the referent was collected. In the
     * second case it also clears listenerRef, so later calls skip the dead reference.
     */
    private OnEmvProcessListener getListener() {
        if (listenerRef != null) {
            OnEmvProcessListener listener = listenerRef.get();
            if (listener == null) {
                Logger.warnString("EMVCallBackFunc", "监听器已被垃圾回收，清理WeakReference");
                listenerRef = null;
                return null;
            }
            return listener;
        }
        return null;
    }

    /**
     * cancelSearch runs before the listener check, so the search is cancelled even when no
     * listener can be told. Exceptions from onFinish are logged and swallowed and never reach the
     * event handler.
     */
    private void notifyFinish(int code, Bundle bundle) {
        Logger.debugLong("=========EMVProcessPBOC_END", "=====onFinish========");
        MagCardSearchThread.cancelSearch(false);
        OnEmvProcessListener listener = getListener();
        if (listener == null) {
            Logger.warnString("EMVCallBackFunc", "onFinish: 监听器无效或已被回收，无法通知交易完成");
        } else {
            try {
                listener.onFinish(code, bundle);
            } catch (Exception e) {
                Logger.errorString("EMVCallBackFunc", "onFinish调用监听器时发生异常: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a result code to the value given to onFinish. 0, 1 and 21 give 0; 2 and 22 give -8021;
     * 3, -21 and -23 give -8020; 4 gives -8014; 6 gives -8999; 23 gives -8003; 30, 31, 32 and 51
     * give -8022, -8024, -8023 and -8019. The default label sits mid-switch but still only catches
     * unmatched values, which pass through unchanged, so 7 reaches the listener as 7.
     */
    private int mapResultCode(int resultCode) {
        Logger.debugLong("EMVCallBackFunc", "resultTransform =" + resultCode);
        switch (resultCode) {
            case 0:
            case 1:
                return 0;
            case 2:
                Logger.errorString("Emv", "tran denial ");
                return -8021;
            case -23:
            case -21:
            case 3:
                Logger.errorString("Emv", "tran cancel ");
                return -8020;
            case 4:
                return -8014;
            default:
                return resultCode;
            case 6:
                return -8999;
            case 21:
                return 0;
            case 22:
                Logger.errorString("Emv", "tran denial ");
                return -8021;
            case 23:
                return -8003;
            case 30:
                Logger.errorString("Emv", "tran terminate ");
                return -8022;
            case 31:
                Logger.infoString("Emv", "try again ");
                return -8024;
            case 32:
                Logger.infoString("Emv", "try ohter page ");
                return -8023;
            case 51:
                Logger.infoString("Emv", "tran go online ");
                return -8019;
        }
    }

    /**
     * ieventID must hold at least the event type. Returns 1 after an answered question event, and
     * 0 for events 8, 10 and 14 (unless event 14 is held back, when it gives -1) and for events 19
     * to 24. It also returns -1 for 7, 9 and unknown types, or when no listener is available.
     * Every block() here has no timeout, so the thread waits until some EmvTransactionState setter
     * opens the condition.
     */
    public int dealCallBackEvent(int[] ieventID, String[] ieventData) throws RemoteException {
        Logger.infoString("dealCallBackEvent", "ieventID[0]: " + ieventID[0]);
        OnEmvProcessListener listener = getListener();
        if (listener == null) {
            Logger.errorString("EMVCallBackFunc", "监听器无效或已被回收，无法处理回调事件");
            return -1;
        }
        switch (ieventID[0]) {
            case 0:
                Logger.debugLong("dealCallBackEvent", "###REQUEST_IMPORTAMOUNT###");
                // The condition is created before the listener is called. If the listener answers
                // synchronously, the setter opens this object before block(), and block() returns
                // at once because a ConditionVariable stays open. A listener exception is only
                // printed, and the thread still blocks.
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.inputAmount(ieventID[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 1:
                Logger.debugLong("dealCallBackEvent", "###REQUEST_AID_SELECT###");
                EmvProcess.pbocCondition = new ConditionVariable();
                List<String> strItem = new ArrayList<>();
                // ieventID[2] says how many leading entries of ieventData are offered, and
                // ieventID[1] == 0 is passed as the flag.
                for (int i = 0; i < ieventID[2]; i++) {
                    strItem.add(ieventData[i]);
                }
                try {
                    listener.onSelApp(strItem, ieventID[1] == 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 2:
                Logger.debugLong("dealCallBackEvent", "###ON_CONFIRM_CARD_INFO###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onConfirmCardNo(ieventData[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 3:
                Logger.debugLong("dealCallBackEvent", "###REQUEST_IMPORT_PIN###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    Logger.debugInt("REQUEST_IMPORT_PIN ieventID[0]", ieventID[0]);
                    // With ieventID[1] == 0 the first argument is true and the count is fixed at
                    // 3. Otherwise it is false and the count comes from ieventID[2], so {3, 1, 2}
                    // gives onCardHolderInputPin(false, 2).
                    listener.onCardHolderInputPin(ieventID[1] == 0, ieventID[1] != 0 ? ieventID[2] : 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 4:
                Logger.debugLong("dealCallBackEvent", "###ON_PIN_PRESS###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    // Only the low 8 bits survive the byte cast, so 300 arrives as 44.
                    listener.onPinPress((byte) ieventID[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 5:
                Logger.debugLong("dealCallBackEvent", "###REQUEST_USER_AUTH###");
                EmvProcess.pbocCondition = new ConditionVariable();
                // Values 0 to 5 overwrite ieventData[1] in the caller's array with a fixed
                // document-type label. Any other value leaves the received ieventData[1] in place.
                switch (ieventID[1]) {
                    case 0:
                        ieventData[1] = "身份证";
                        break;
                    case 1:
                        ieventData[1] = "军官证\u05a4";
                        break;
                    case 2:
                        ieventData[1] = "护照";
                        break;
                    case 3:
                        ieventData[1] = "入境证";
                        break;
                    case 4:
                        ieventData[1] = "临时身份证\u05a4";
                        break;
                    case 5:
                        ieventData[1] = "其他证件";
                        break;
                }
                try {
                    listener.onCertVerify(ieventData[1], ieventData[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 6:
                Logger.infoString("dealCallBackEvent", "###ON_REQUEST_ONLINE###");
                EmvProcess.pbocCondition = new ConditionVariable();
                // Keys are added only for non-null inputs. The PIN is whatever
                // EmvTransactionState.setPin stored since the last setSignal, and ieventData[0] is
                // hex-decoded as cardSN.
                Bundle onlineBundle = new Bundle();
                if (EmvTransactionState.getInstance().getPin() != null) {
                    onlineBundle.putByteArray("pin", EmvTransactionState.getInstance().getPin());
                }
                if (ieventData[0] != null) {
                    onlineBundle.putByteArray("cardSN", HexUtil2.fromHexString(ieventData[0]));
                }
                if (ieventData[1] != null && ieventData[2] != null) {
                    Logger.debugLong("dealCallBackEvent", "### cvm ,signature ###" + ieventData[1] + ", " + ieventData[2]);
                    try {
                        // Both values are parsed before either is stored, so a non-numeric
                        // ieventData[1] adds neither key. Boolean.parseBoolean never throws and
                        // gives false for anything but "true", ignoring case.
                        int cvmFlag = Integer.parseInt(ieventData[1]);
                        boolean cvmSignature = Boolean.parseBoolean(ieventData[2]);
                        onlineBundle.putInt("cvmFlag", cvmFlag);
                        onlineBundle.putBoolean("cvm_signature", cvmSignature);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // This parse is not wrapped, so a non-numeric ieventData[3] throws
                // NumberFormatException out of dealCallBackEvent before onOnlineProc is called and
                // without blocking.
                if (ieventData[3] != null) {
                    int result = Integer.parseInt(ieventData[3]);
                    onlineBundle.putInt("emvTranResult", result);
                }
                try {
                    listener.onOnlineProc(onlineBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                Logger.debugLong("EMVCallBackFunc", "ON_REQUEST_ONLINE unblock ...");
                return 1;
            case 7:
            case 9:
            default:
                return -1;
            case 8:
                Logger.infoString("dealCallBackEvent", "###ON_READ_CARD_TRANS_LOG###");
                // No wait here: the log is read synchronously and handed straight to onFinish with
                // code 0. The emvLog entry is null when readTransLog fails.
                Bundle onlineBundle2 = new Bundle();
                ArrayList<String> mArrayList = readTransLog();
                onlineBundle2.putStringArrayList("emvLog", mArrayList);
                notifyFinish(0, onlineBundle2);
                return 0;
            case 10:
                Logger.infoString("dealCallBackEvent", "###ON_FINISH_TRANS_RESULT###");
                // Ends the transaction with the optional hex script result and CVM values.
                // ieventID[1] goes through mapResultCode, so 22 arrives at onFinish as -8021.
                Bundle onlineBundle3 = new Bundle();
                if (ieventData[0] != null) {
                    byte[] en55 = HexUtil2.fromHexString(ieventData[0]);
                    onlineBundle3.putByteArray("scriptResult", en55);
                }
                if (ieventData[1] != null && ieventData[2] != null) {
                    Logger.debugLong("dealCallBackEvent", "### NEW API CALL ###" + ieventData[1] + ", " + ieventData[2]);
                    try {
                        // Same parse order as in the online request: a bad cvmFlag drops both
                        // keys.
                        int cvmFlag2 = Integer.parseInt(ieventData[1]);
                        boolean cvmSignature2 = Boolean.parseBoolean(ieventData[2]);
                        onlineBundle3.putInt("cvmFlag", cvmFlag2);
                        onlineBundle3.putBoolean("cvm_signature", cvmSignature2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.debugLong("dealReturnEvent ON_FINISH_TRANS_RESULT ", "ieventID[1] " + ieventID[1]);
                Logger.debugLong("dealReturnEvent ON_FINISH_TRANS_RESULT ", "ieventData[0] " + ieventData[0]);
                int resultTransform = mapResultCode(ieventID[1]);
                notifyFinish(resultTransform, onlineBundle3);
                return 0;
            case 11:
                Logger.debugLong("EMVCallBackFunc", "###ON_SET_AID_PARAMETER###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onSetAIDParameter(ieventData[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 12:
                Logger.debugLong("dealCallBackEvent", "###ON_SET_CA_PUBKEY###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onSetCAPubkey(ieventData[0], ieventID[1], ieventID[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 13:
                Logger.debugLong("dealCallBackEvent", "###ON_TRISK_MANAGE###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onTRiskManage(ieventData[0], ieventData[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 14:
                Logger.infoString("dealCallBackEvent", "###ON_FINISH_ERROR###");
                Bundle errorBundle = new Bundle();
                // Emv_GetErrMSG fills this fixed 100-byte buffer, and the whole buffer goes into
                // the Bundle whatever the message length.
                byte[] errorCode = new byte[100];
                NativeClassEmv.Emv_GetErrMSG(errorCode);
                errorBundle.putByteArray("EMV ERROR CODE", errorCode);
                errorBundle.putInt("EMV_GOTO_CODE", ieventID[2]);
                // When waitForMagCheck returns true, the event returns -1, no onFinish is sent for
                // this error and the Bundle built above is dropped.
                if (waitForMagCheck()) {
                    return -1;
                }
                int resultTransform2 = mapResultCode(ieventID[1]);
                notifyFinish(resultTransform2, errorBundle);
                return 0;
            case 15:
                Logger.debugLong("dealCallBackEvent", "###ON_SELECT_LAN###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onSelectLanguage(ieventData[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 16:
                Logger.debugLong("dealCallBackEvent", "###ON_SELECT_ACCOUNT###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    // The account list is fixed; nothing from the event data is offered.
                    listener.onSelectAccountType(Arrays.asList("Default", "Savings", "Cheque/debit", "Credit"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 17:
                Logger.debugLong("dealCallBackEvent", "###ON_SELECT_LAN###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onIssuerVoiceReference(ieventData[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 18:
                Logger.warnString("dealCallBackEvent", "###ON_RF_ONLINE_PLACE_CARD_MODE###");
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    // ieventID[1] == 36 maps to mode 3, and any other value maps to 4.
                    listener.onContactlessOnlinePlaceCardMode(ieventID[1] == 36 ? 3 : 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 1;
            case 19:
                Logger.debugLong("dealCallBackEvent", "###ON_DISPLAY_OFF_PIN###");
                // Display-only: no condition is created and the thread does not wait.
                try {
                    listener.onDisplayOfflinePin(ieventID[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            case 20:
                // Events 20 to 24 wait for an answer like the question events above, but return 0
                // instead of 1.
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onDisplayMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 0;
            case 21:
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onUpdateServiceAmount(ieventData[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 0;
            case 22:
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    listener.onCheckServiceBlackList(ieventData[0], ieventData[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 0;
            case 23:
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    // Hex decoding runs inside the try here and in event 24, so a decoding
                    // exception skips the listener call while block() still runs.
                    listener.onGetServiceDirectory(ByteUtils.hexStringToBytes(ieventData[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 0;
            case 24:
                EmvProcess.pbocCondition = new ConditionVariable();
                try {
                    Bundle outData = new Bundle();
                    byte[] tempData = ByteUtils.hexStringToBytes(ieventData[0]);
                    outData.putByteArray("RUPAY_DATA_OUT", tempData);
                    listener.onRupayCallback(ieventID[1], outData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EmvProcess.pbocCondition.block();
                return 0;
        }
    }

    /**
     * Reads the card's transaction log records as hex strings. The value of tag 9F4D supplies two
     * bytes: the first is passed unchanged to PBOC_ReadTransLog and the second is the record
     * count. Records are read as numbers 1 to count into a 101-byte buffer, and logLen[0] says how
     * many bytes to keep, so a count byte of 3 yields three strings. Returns null, discarding
     * records already read, when the tag is absent, a read returns -1, or any exception occurs
     * (including a tag value shorter than two bytes).
     */
    public ArrayList<String> readTransLog() {
        try {
            ArrayList<String> mlist = new ArrayList<>();
            byte[] log = new byte[101];
            int[] logLen = new int[1];
            int ret = 0;
            byte[] logEnable = EmvUtilsOperate.getEmvDataBytes(EmvTagDef.EMV_TAG_9F4D_IC_PBOCLOG);
            if (logEnable == null) {
                return null;
            }
            // The byte is signed, so a count above 127 becomes negative and the loop yields an
            // empty list.
            int temp = logEnable[1];
            Logger.infoString("EMVCallBackFunc", "readCardTransLog num:" + temp);
            for (int i = 0; i < temp; i++) {
                try {
                    ret = NativeClassEmv.PBOC_ReadTransLog(logEnable[0], (byte) (i + 1), log, logLen);
                    Logger.infoString("EMVCallBackFunc", "readCardTransLog ret: " + ret);
                    Logger.infoString("EMVCallBackFunc", "readCardTransLog info: " + ByteUtils.toHexString(ByteUtils.copyOfRange(log, 0, logLen[0])));
                    Logger.infoString("EMVCallBackFunc", "readCardTransLog len: " + logLen[0]);
                    if (ret == -1) {
                        return null;
                    }
                    mlist.add(ByteUtils.toHexString(ByteUtils.copyOfRange(log, 0, logLen[0])));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return mlist;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces any earlier listener, and null clears it. Always returns 0.
     */
    public int setListener(OnEmvProcessListener listener) {
        String statusMsg;
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
            statusMsg = "监听器已设置并使用WeakReference包装";
        } else {
            listenerRef = null;
            statusMsg = "监听器已清空";
        }
        Logger.infoString("EMVCallBackFunc", statusMsg);
        return 0;
    }
}
