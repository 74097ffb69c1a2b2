/*
 * Holds, in static fields, the answers and results of an EMV transaction that pass between the
 * application side and the thread waiting in EmvCallbackDispatcher. Most setters store a value and
 * then open EmvProcess.pbocCondition, which releases the thread blocked on the current event;
 * getters read the values back. The dispatcher replaces the condition with a new closed one for
 * each event, so an answer given before that event's condition exists is stored but opens only the
 * previous object. setSignal resets the per-transaction values. getOnlinePlaceCardMode and
 * awaitRupayResult wait by polling rather than on the condition.
 */
package com.dorvafen.ysdk.emv;

import android.os.Bundle;
import android.os.SystemClock;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.ByteUtil2;

public class EmvTransactionState {
    private static EmvTransactionState instance = null;
    /**
     * All state is static, so the singleton only gives access to it and every caller shares the
     * same values.
     */
    private static int msrStage = 0;
    private static byte[] pin = null;
    /**
     * Stays -1 until setOnlineResultInfo runs. isOnlineResult is true only for 0 and
     * isOnlineResultTimeOut only for -8022, so the default gives false from both.
     */
    private static int onlineResult = -1;
    private static String responseCode = null;
    private static String iccData = null;
    private static boolean onlinePlaceCardMode = false;
    private static int fromEmvSub = 0;
    private static int emvStatus = 0;
    private static boolean isPinResult = false;
    private static boolean need_pin = true;
    private static int cvm_result = 0;
    private static int fastPbocFlag = 0;
    private static int resultCode = 0;
    private static byte[] emvResponse = null;
    private static int emvDataLen = 0;
    /**
     * Set only by setOnlinePlaceCardMode and cleared by setSignal; getOnlinePlaceCardMode polls
     * it.
     */
    private static boolean is_onlinePlaceCardModeSignal = false;
    private static int emvResult = 0;
    private static int signalTyp = 0;
    private static int stage = 0;
    private static int isErrorCode = 0;
    /**
     * Set by setEmvStatus(int, Bundle); awaitRupayResult waits for it to become non-null.
     */
    private static Bundle bundle = null;

    private EmvTransactionState() {
    }

    public static synchronized EmvTransactionState getInstance() {
        if (instance == null) {
            instance = new EmvTransactionState();
        }
        return instance;
    }

    public void setSessionState(int stage2) {
        stage = stage2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    /**
     * The CVM string goes through ByteUtil2.formatAmount and is parsed before the response fields
     * are stored. On a parse failure cvm_result becomes 0 and emvResponse and emvDataLen keep
     * their earlier values; the condition is opened either way.
     */
    public void setPinInfo(int emvDataLen2, String cvm_result2, byte[] emvResponse2) {
        try {
            cvm_result = Integer.parseInt(ByteUtil2.formatAmount(cvm_result2));
            emvResponse = emvResponse2;
            emvDataLen = emvDataLen2;
        } catch (Exception exc) {
            cvm_result = 0;
        }
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setMsrStage(int msrStage2) {
        msrStage = msrStage2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setRuPayRspCode(String rupayDataOut) {
    }

    public void setPinResultReturn(boolean isPinResult2) {
        isPinResult = isPinResult2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setFastPbocFlag(int flag) {
        fastPbocFlag = flag;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    /**
     * This setter does not open the condition, and setSignal does not reset need_pin, so the value
     * carries over between transactions until set again.
     */
    public void setVerifyEnabled(boolean need_pin2) {
        need_pin = need_pin2;
    }

    public void setPin(byte[] pin2) {
        pin = pin2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setOnlinePlaceCardMode(boolean onlinePlaceCardMode2) {
        Logger.debugLong("EMVCallBackReturn", "RuPay_ setOnlinePlaceCardMode = " + onlinePlaceCardMode2);
        onlinePlaceCardMode = onlinePlaceCardMode2;
        // The signal flag lets getOnlinePlaceCardMode tell a stored false apart from no answer
        // yet.
        is_onlinePlaceCardModeSignal = true;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setOnlineResultInfo(int onlineResult2, String responseCode2, String iccData2) {
        onlineResult = onlineResult2;
        responseCode = responseCode2;
        iccData = iccData2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    /**
     * A value that fails formatAmount or parsing is stored as -5, and the condition is opened
     * either way.
     */
    public void setErrorCode(String arpc) {
        try {
            isErrorCode = Integer.parseInt(ByteUtil2.formatAmount(arpc));
        } catch (Exception e) {
            isErrorCode = -5;
        }
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setEmvActionType(int fromEmvSub2) {
        fromEmvSub = fromEmvSub2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setEmvStatus(int emvStatus2) {
        emvStatus = emvStatus2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setResultCode(int code) {
        resultCode = code;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    /**
     * Releases the waiting thread without storing anything; setCardModeSignal below does the same.
     */
    public void setMsrEnableSignal(boolean msrEnableSignal) {
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    public void setCardModeSignal(int isICMode) {
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    /**
     * Resets per-transaction state: emvStatus, fromEmvSub and onlineResult go to -1, and the rest
     * go to 0, false or null. need_pin, emvResponse and emvDataLen are kept, and the condition is
     * not touched. Always returns 0.
     */
    public int setSignal() {
        msrStage = 0;
        emvStatus = -1;
        fastPbocFlag = 0;
        fromEmvSub = -1;
        resultCode = 0;
        isErrorCode = 0;
        isPinResult = false;
        pin = null;
        onlineResult = -1;
        responseCode = null;
        iccData = null;
        onlinePlaceCardMode = false;
        is_onlinePlaceCardModeSignal = false;
        cvm_result = 0;
        emvResult = 0;
        stage = 0;
        signalTyp = 0;
        bundle = null;
        return 0;
    }

    public int getMsrStage() {
        return msrStage;
    }

    public int getEmvResult() {
        return emvResult;
    }

    public boolean getPinResultReturn() {
        return isPinResult;
    }

    public int getFastPbocFlag() {
        return fastPbocFlag;
    }

    public boolean getVerifyEnabled() {
        return need_pin;
    }

    public byte[] getPin() {
        return pin;
    }

    public String getCardInfo() {
        return iccData;
    }

    public boolean isOnlineResult() {
        return onlineResult == 0;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public int getErrorCode() {
        return isErrorCode;
    }

    /**
     * Returns the Bundle from setEmvStatus(int, Bundle), not the value from setEmvStatus(int),
     * which getEmvStatusCode returns.
     */
    public Bundle getEmvStatus() {
        return bundle;
    }

    public int getSignalTyp() {
        return signalTyp;
    }

    /**
     * Returns the value stored by setEmvActionType.
     */
    public int getEmvAPDUSend() {
        return fromEmvSub;
    }

    public int getEmvStatusCode() {
        return emvStatus;
    }

    public int getCvmResult() {
        return cvm_result;
    }

    public byte[] getEmvResponse() {
        return emvResponse;
    }

    public int getSessionState() {
        return stage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getEmvDataLen() {
        return emvDataLen;
    }

    /**
     * Returns false when no answer arrives within about 60 s, the same result as an explicit
     * false. The wait ends early once setOnlinePlaceCardMode has run since the last setSignal.
     */
    public boolean getOnlinePlaceCardMode() {
        // Wait up to 1200 x 50 ms for the place-card-mode answer
        int cnt = 1200;
        while (!is_onlinePlaceCardModeSignal && cnt > 0) {
            SystemClock.sleep(50L);
            cnt--;
            Logger.debugLong("EMVCallBackReturn", ">> sleep");
        }
        Logger.debugLong("EMVCallBackReturn", "RuPay_ isOnlinePlaceCardMode " + onlinePlaceCardMode);
        return onlinePlaceCardMode;
    }

    /**
     * Blocks the caller, at most 60 s, until a RuPay result Bundle is stored. Only setSignal clears
     * it, so within one transaction only the first call can wait.
     */
    public void awaitRupayResult() {
        for (int cnt = 1200; bundle == null && cnt > 0; cnt--) {
            SystemClock.sleep(50L);
        }
    }

    public boolean isOnlineResultTimeOut() {
        return onlineResult == -8022;
    }

    public void setEmvResult(int emvResult2) {
        emvResult = emvResult2;
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }

    /**
     * Stores the status type and Bundle, and opens the condition as well. A non-null Bundle ends
     * the wait in awaitRupayResult.
     */
    public void setEmvStatus(int signalTyp2, Bundle bundl) {
        try {
            signalTyp = signalTyp2;
            bundle = bundl;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (EmvProcess.pbocCondition != null) {
            EmvProcess.pbocCondition.open();
        }
    }
}
