/*
 * Runs one EMV card transaction. The constructor turns a request Bundle into an EmvTransData and
 * writes terminal and kernel settings to the native kernel; run() then executes the flow chosen
 * from the flow and channel types. A static lock makes runs of all instances take turns, and the
 * callback dispatcher singleton holds this process's listener only while its run lasts. Static
 * done flags for PBOC and RFID, with the public pbocCondition, let other threads learn when a
 * stage ends: finishPboc and finishRfid set a flag and open the condition, and construction clears
 * both flags.
 */
package com.dorvafen.ysdk.emv;

import android.content.Context;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.dorvafen.emv.EmvStTermParam;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.yapi.emv.OnEmvProcessListener;
import com.dorvafen.ysdk.device.BundleUtil;
import com.dorvafen.ysdk.device.ByteUtil2;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.HexUtil2;
import com.dorvafen.ysdk.emv.config.IcsConfig;
import com.dorvafen.ysdk.emv.config.QpbocConfig;
import com.dorvafen.ysdk.magcard.MagCardSearchThread;
import app.codec.BytesUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EmvProcess implements Runnable, AutoCloseable {
    /**
     * Opened by finishPboc and finishRfid when set; both leave it alone while it is null.
     */
    public static ConditionVariable pbocCondition;
    /**
     * Held for the whole of run(), so two processes never run their flows at once.
     */
    private static final Lock processLock = new ReentrantLock();
    /**
     * Starts true, meaning idle. Construction clears it through resetFlags, and run() sets it back
     * in its finally block unless a newer process has been constructed since.
     */
    private static final AtomicBoolean pbocDone = new AtomicBoolean(true);
    /**
     * The process constructed last; run() compares against it under the pbocDone monitor before
     * marking PBOC done.
     */
    private static EmvProcess latest;
    /**
     * Cleared on construction and set by finishRfid.
     */
    private static final AtomicBoolean rfidDone = new AtomicBoolean(false);
    private static final AtomicBoolean rfFlow = new AtomicBoolean(false);
    private final OnEmvProcessListener listener;
    private final Context context;
    private final EmvProcessor emvProcessor;
    private final RfidEmvCore rfidProcessor;
    private final EmvTransData transData;

    /**
     * Construction already changes global state: QPBOC config, the done flags, transaction state
     * and native terminal parameters are all set here, before run(). An encoding failure surfaces
     * as IllegalArgumentException; other runtime errors, such as a non-numeric posSer, propagate
     * unchanged.
     */
    public EmvProcess(Bundle transRequest, OnEmvProcessListener listener, Context context) {
        this.listener = listener;
        this.context = context.getApplicationContext();
        emvProcessor = EmvProcessor.getInstance();
        rfidProcessor = new RfidEmvCore();
        transData = new EmvTransData();
        QpbocConfig.setQpbocConfig();
        try {
            applyTransData(transRequest);
        } catch (UnsupportedEncodingException e) {
            EmvLog.logError("初始化交易数据失败", e);
            throw new IllegalArgumentException("交易数据转换失败", e);
        }
    }

    private void applyTransData(Bundle params) throws UnsupportedEncodingException {
        EmvLog.logDebug("转换交易数据: " + BundleUtil.bundleToString(params));
        EmvUtilsOperate emvUtils = new EmvUtilsOperate(context);
        // Marks this process as latest and PBOC as not done before any request field is read.
        resetFlags();
        transData.setEmvTrans(params.getBoolean("key_emv_trans", false));
        transData.setSupportEc(params.getBoolean("isSupportEC", false));
        transData.setAmexNeedResetFlag(params.getBoolean("isAMEXNeedResetFlag", true));
        int processType = params.getInt("procType");
        int flowType;
        // procType 0, or a missing key read as 0, gives flow 1 (PBOC); 2 gives flow 2 (QPBOC);
        // every other value, e.g. 1 or 5, gives flow 3.
        if (processType == 0) {
            flowType = 1;
        } else if (processType == 2) {
            flowType = 2;
        } else {
            flowType = 3;
        }
        transData.setFlowType((byte) flowType);
        EmvLog.logDebug("EMV流程类型: " + (flowType == 1 ? "PBOC" : flowType == 2 ? "QPBOC" : "SIMPLE PBOC"));
        transData.setForceContactlessLine(params.getInt("isQpbocForceLine", 0) != 0);
        transData.setAmtPositionEnable(params.getBoolean("AmtPositionEnable", false));
        EmvLog.logDebug("强制联机状态: " + transData.isForceContactlessLine());
        transData.setKeyIndex((byte) params.getInt("MKeyIdx", 1));
        transData.setPadding(new byte[]{0, 0, 0});
        transData.setChannelType((byte) params.getInt("channelType"));
        transData.setReserved(true);
        transData.setTag9C(params.getByte("9C"));
        EmvLog.logDebug("交易类型Tag9C: " + transData.getTag9C());
        transData.setTransDate(HexUtil2.fromHexString(params.getString("transDate", "")));
        transData.setTransTime(HexUtil2.fromHexString(params.getString("transTime")));
        // The serial goes in as the 4 big-endian bytes that the log below reads back.
        String posSerial = params.getString("posSer", BundleUtil.nextSeqNo());
        transData.setPosSerial(HexUtil.intToBytes4(Integer.parseInt(posSerial)));
        EmvLog.logDebug("流水号: " + BytesUtil.bytesToIntBigEndian(transData.getPosSerial(), 0, 4));
        transData.setTransAmount(params.getString("transAmt", ""));
        EmvLog.logDebug("交易金额: " + transData.getTransAmount());
        // Only a non-empty value replaces pinFreeAmt; otherwise it stays 0 from the new
        // EmvTransData.
        String freeAmount = params.getString("contactlessPinFreeAmt");
        if (!TextUtils.isEmpty(freeAmount)) {
            transData.setPinFreeAmt(Integer.parseInt(ByteUtil2.formatAmount(freeAmount)));
        }
        EmvLog.logDebug("免PIN金额: " + transData.getPinFreeAmt());
        transData.setCashbackAmt(params.getString("cashbackAmt", ""));
        // Fetches the terminal parameters to edit. The fills below change this object, which
        // reaches the kernel only at Emv_SetTerminalParam further down.
        EmvStTermParam termParam = emvUtils.getTermParamRaw();
        fillTermField(termParam.szMerNameLoc_ans, params.getString("merName"), "商户名称");
        fillTermField(termParam.szMerID_ans_9F16, params.getString("merId"), "商户号");
        fillTermField(termParam.szTermId_an_9F1C, params.getString("termId"), "终端号");
        transData.setForceOnlinePin(params.getBoolean("ForceOnlinePin", false));
        EmvLog.logDebug("强制联机PIN开关: " + transData.isForceOnlinePin());
        EmvLog.logDebug("AMEX重置标志: " + transData.isAmexNeedResetFlag());

        EmvLog.logInfo("商户号: " + new String(termParam.szMerID_ans_9F16).trim());
        EmvLog.logInfo("终端号: " + new String(termParam.szTermId_an_9F1C).trim());
        EmvLog.logInfo("商户名称: " + new String(termParam.szMerNameLoc_ans).trim());
        // Online authentication is on unless the request explicitly sets it to false.
        boolean onlineAuth = params.getBoolean("ONLINE_AUTH", true);
        EmvTransactionState.getInstance().setVerifyEnabled(onlineAuth);
        EmvLog.logInfo("联机认证: " + onlineAuth);
        transData.setSelectAppReturnAid(params.getBoolean("SELECT_APP_RETURN_AID", false));
        transData.setSelectAppReturnPriority(params.getBoolean("SELECT_APP_RETURN_PRIORITY", false));
        EmvLog.logDebug("应用选择返回AID: " + transData.isSelectAppReturnAid());
        // FORCE_AAC_SIGN becomes a byte flag: 1 for true, 0 for false.
        transData.setForceAacSign(params.getBoolean("FORCE_AAC_SIGN", false) ? (byte) 0x01 : (byte) 0x00);
        boolean supportReserved28 = params.getBoolean("IS_CONTACT_SERVICE_SWITCH", false);
        boolean isBlackCardHash = params.getBoolean("BLACK_CARD_HASH_SWITCH", false);
        boolean isRupayTorn = params.getBoolean("RUPAY_TORN_SWITCH", false);
        boolean isRupayCallBackAmt = params.getBoolean("RUPAY_CALLBACK", false);
        boolean isRupayBlockAppSwitch = params.getBoolean("RUPAY_BLOCK_APP_SWITCH", false);
        byte isPanBlackSwitch = params.getByte("PAN_BLACK_TYPE", (byte) 0x00);
        boolean isRandomTradeSupport = params.getBoolean("RANDOM_TRADE_SEL", true);
        // The switches read above go to IcsConfig together with the forced-online flag read
        // earlier.
        IcsConfig.setIcsConfig(transData.isForceContactlessLine(), supportReserved28, isBlackCardHash, isRupayTorn, isRupayCallBackAmt, isRupayBlockAppSwitch, isPanBlackSwitch, isRandomTradeSupport);
        NativeClassEmv.Emv_SetTerminalParam(termParam);
        EmvLog.logInfo("设置终端参数完成");
        // Kernel mode defaults to 0 when the request has no kernelMode.
        NativeClassEmv.EMV_SetKernelMode(params.getInt("kernelMode", 0));
    }

    /**
     * Copies the value's bytes over the start of target without clearing the rest. A null or empty
     * value leaves the field as it was. getBytes uses the platform default charset.
     */
    private void fillTermField(byte[] target, String value, String desc) {
        EmvLog.logInfo(desc + ": " + value);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        byte[] bytes = value.getBytes();
        BytesUtil.copyPrefix(target, bytes, bytes.length);
    }

    /**
     * Callable from any thread: sets the PBOC done flag and, when a condition exists, opens it so
     * threads blocked on it wake.
     */
    public static void finishPboc() {
        EmvLog.logVerbose("结束PBOC处理");
        pbocDone.set(true);
        ConditionVariable condition = pbocCondition;
        if (condition != null) {
            condition.open();
            EmvLog.logInfo("PBOC条件变量已打开");
        }
    }

    /**
     * Publishes this process as latest and clears pbocDone together on the pbocDone monitor, the
     * same monitor run()'s finally uses, so a run finishing meanwhile cannot mark the new process
     * done. Always returns 0, which the caller ignores.
     */
    private int resetFlags() {
        synchronized (pbocDone) {
            latest = this;
            pbocDone.set(false);
        }
        rfidDone.set(false);
        EmvTransactionState.getInstance().setSignal();
        return 0;
    }

    public static boolean isPbocDone() {
        return pbocDone.get();
    }

    public static boolean isRfidDone() {
        return rfidDone.get();
    }

    /**
     * Full RFID sequence: init, pre-process, transaction, post-processing and final. Each stage
     * must return 0xFA to continue; the first other code is logged and ends the flow. A final code
     * other than 0xFA is only logged.
     */
    private void runRfidFlow(EmvTransData trans) {
        EmvLog.logDebug("开始RFID EMV流程处理");
        rfidProcessor.init();
        trans.isAmtPositionEnable();
        EmvLog.logDebug("RFID预处理开始");
        int rfidPreResult = rfidProcessor.emvRfPreProcess(trans);
        if (rfidPreResult != 0xFA) {
            EmvLog.logWarn("RFID预处理失败，返回码: " + rfidPreResult);
            return;
        }
        EmvLog.logDebug("RFID交易处理开始");
        int rfidTransResult = rfidProcessor.emvRfTrans(trans);
        if (rfidTransResult != 0xFA) {
            EmvLog.logWarn("RFID交易处理失败，返回码: " + rfidTransResult);
            return;
        }
        EmvLog.logDebug("交易类型: " + trans.getTag9C());
        // Tag 9C of 10 ends the flow after the transaction step with a stop command, skipping
        // post-processing and final.
        if (trans.getTag9C() == 10) {
            rfidProcessor.sendStopCommand();
            return;
        }
        EmvLog.logDebug("RFID后续处理开始");
        int rfidPostResult = rfidProcessor.afterEmvRfTrans(trans);
        if (rfidPostResult != 0xFA) {
            EmvLog.logWarn("RFID后续处理失败，返回码: " + rfidPostResult);
            return;
        }
        EmvLog.logDebug("RFID结束处理开始");
        int rfidFinalResult = rfidProcessor.emvFinal(trans);
        if (rfidFinalResult != 0xFA) {
            EmvLog.logDebug("RFID结束处理，返回码: " + rfidFinalResult);
        }
    }

    /**
     * Same as runRfidFlow from the transaction step on. It does no init or pre-processing;
     * runRfidPreprocess performs those on this instance.
     */
    private void runRfidTxnFlow(EmvTransData trans) {
        EmvLog.logDebug("开始RFID事务处理");
        EmvLog.logDebug("RFID交易处理开始");
        int rfidTransResult = rfidProcessor.emvRfTrans(trans);
        if (rfidTransResult != 0xFA) {
            EmvLog.logWarn("RFID交易处理失败，返回码: " + rfidTransResult);
            return;
        }
        EmvLog.logDebug("交易类型: " + trans.getTag9C());
        if (trans.getTag9C() == 10) {
            rfidProcessor.sendStopCommand();
            return;
        }
        EmvLog.logDebug("RFID后续处理开始");
        int rfidPostResult = rfidProcessor.afterEmvRfTrans(trans);
        if (rfidPostResult != 0xFA) {
            EmvLog.logWarn("RFID后续处理失败，返回码: " + rfidPostResult);
            return;
        }
        EmvLog.logDebug("RFID结束处理开始");
        int rfidFinalResult = rfidProcessor.emvFinal(trans);
        if (rfidFinalResult != 0xFA) {
            EmvLog.logDebug("RFID结束处理，返回码: " + rfidFinalResult);
        }
    }

    /**
     * Runs only the opening step for the channel and reports the outcome through the dispatcher.
     * 0xFA gives event {10, 0, 0}, any other result r gives {14, r, 0}, and an unknown channel
     * gives {14, -1, 0}. eventData holds 20 null entries.
     */
    private void runSimpleFlow(EmvTransData trans) {
        EmvLog.logDebug("开始简单EMV流程处理");
        int result = 0;
        int[] eventTypes = new int[3];
        String[] eventData = new String[20];
        if (trans.getChannelType() == 0) {
            emvProcessor.init();
            result = emvProcessor.emvStart(trans);
        } else if (trans.getChannelType() == 1) {
            rfidProcessor.init();
            // The pre-process return code is not checked; only emvRfTrans decides the event.
            rfidProcessor.emvRfPreProcess(trans);
            result = rfidProcessor.emvRfTrans(trans);
        } else {
            EmvLog.logWarn("未知卡槽类型: " + trans.getChannelType());
            result = -1;
        }
        if (result == 0xFA || result == 0xFA) {
            eventTypes[0] = 10;
            eventTypes[1] = 0;
        } else {
            eventTypes[0] = 14;
            eventTypes[1] = result;
        }
        try {
            EmvCallbackDispatcher.getInstance().dealCallBackEvent(eventTypes, eventData);
        } catch (Exception e) {
            EmvLog.logError("处理简单EMV回调事件失败", e);
        }
    }

    /**
     * EmvProcessor sequence of start, transaction and final. It stops at the first step that does
     * not return 0xFA, and a final code other than 0xFA is only logged.
     */
    private void runStandardFlow(EmvTransData trans) {
        EmvLog.logDebug("开始标准EMV流程处理");
        emvProcessor.init();
        EmvLog.logDebug("EMV开始流程");
        int emvStartResult = emvProcessor.emvStart(trans);
        if (emvStartResult != 0xFA) {
            EmvLog.logWarn("EMV开始流程失败，返回码: " + emvStartResult);
            return;
        }
        EmvLog.logDebug("EMV内核流程");
        int emvTransResult = emvProcessor.emvTrans(trans);
        if (emvTransResult != 0xFA) {
            EmvLog.logWarn("EMV内核流程失败，返回码: " + emvTransResult);
            return;
        }
        EmvLog.logDebug("EMV结束流程");
        int emvFinalResult = emvProcessor.emvFinal(trans);
        if (emvFinalResult != 0xFA) {
            EmvLog.logDebug("EMV结束流程，返回码: " + emvFinalResult);
        }
    }

    /**
     * Channel 1 ends the RF kernel and every other channel the standard one. A failure is logged,
     * not thrown.
     */
    private void endKernel() {
        try {
            if (transData.getChannelType() == 1) {
                EmvLog.logDebug("结束RFID EMV");
                NativeClassEmv.EMV_Rf_End();
            } else {
                EmvLog.logDebug("结束标准EMV");
                NativeClassEmv.EMV_End();
            }
        } catch (Exception e) {
            EmvLog.logError("释放EMV资源失败", e);
        }
    }

    /**
     * Sets the RFID done flag and opens pbocCondition if present. This wakes the same waiters as
     * finishPboc; the two flags tell them which stage ended.
     */
    public static void finishRfid() {
        rfidDone.set(true);
        ConditionVariable condition = pbocCondition;
        if (condition != null) {
            condition.open();
        }
    }

    @Override
    public void close() {
        // Ends the kernel for this process's channel, the same call run() makes after a flow.
        endKernel();
    }

    public EmvTransData getTransData() {
        return transData;
    }

    /**
     * Initialises the RF processor and pre-processes this process's transData. The result is only
     * logged, so callers cannot see a failure here.
     */
    public void runRfidPreprocess() {
        EmvLog.logDebug("执行RFID预处理");
        rfidProcessor.init();
        EmvTransData trans = transData;
        int preResult = rfidProcessor.emvRfPreProcess(trans);
        EmvLog.logDebug(preResult != 0xFA ? "RFID预处理，返回码: " + preResult : "RFID预处理成功");
    }

    @Override
    public void run() {
        EmvLog.logDebug("EMV处理线程开始运行");
        processLock.lock();
        try {
            // rfFlow records whether this run uses channel 1.
            rfFlow.set(transData.getChannelType() == 1);
            EmvCallbackDispatcher.getInstance().setListener(listener);
            EmvLog.logDebug("EMV流程开始执行");
            // Flow type 3 is checked first, so it takes the simple flow whatever the channel.
            // Otherwise channels 0 and 1 pick their flows, and any other channel runs no flow.
            if (transData.getFlowType() == 3) {
                EmvLog.logDebug("执行简单EMV流程");
                runSimpleFlow(transData);
            } else if (transData.getChannelType() == 0) {
                EmvLog.logDebug("执行标准EMV流程");
                MagCardSearchThread.cancelSearch(false);
                runStandardFlow(transData);
            } else if (transData.getChannelType() == 1) {
                if (transData.isEmvTrans()) {
                    EmvLog.logDebug("执行RFID交易流程");
                    runRfidTxnFlow(transData);
                } else {
                    EmvLog.logDebug("执行RFID EMV流程");
                    runRfidFlow(transData);
                }
            }
            // Reached only when the selected flow returns normally; after an exception, close()
            // still ends the kernel.
            endKernel();
        } catch (Exception e) {
            EmvLog.logError("EMV处理过程中发生异常", e);
        } finally {
            // pbocDone is set before the lock is released, so a waiter polling isPbocDone may see
            // true before the next run can start. A process constructed meanwhile (after an
            // endPBOC) has cleared it for its own run, so only the latest process sets it.
            synchronized (pbocDone) {
                if (latest == this) {
                    pbocDone.set(true);
                }
            }
            // Clears the dispatcher's listener before the unlock, so callbacks after this run do
            // not reach this process's listener and the next run installs its own.
            EmvCallbackDispatcher.getInstance().setListener(null);
            EmvLog.logDebug("EMV处理线程结束，监听器引用已清理");
            processLock.unlock();
        }
    }
}
