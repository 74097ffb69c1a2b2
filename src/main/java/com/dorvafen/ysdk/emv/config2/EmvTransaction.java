/*
 * Starts EMV transactions on background executors in two modes. startEmvProcess runs an EmvProcess
 * straight away. startEmvTrans first polls the readers for a card and then runs the process on the
 * polling thread. The current process, its lock and the cancel flag are static, so all instances
 * share them. A new start is refused while an earlier process exists and has not reported PBOC
 * done. The detection loop checks contactless before contact on every pass until a card is found,
 * the user cancels, or the timeout passes.
 */
package com.dorvafen.ysdk.emv.config2;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.dorvafen.yapi.emv.OnEmvProcessListener;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.AppUtil;
import com.dorvafen.ysdk.device.ExecutorHolder;
import com.dorvafen.ysdk.device.NfcUtil;
import com.dorvafen.ysdk.emv.EmvProcess;
import com.dorvafen.ysdk.emv.config.MultipleAidConfig;
import com.dorvafen.ysdk.emv.config.ScaTestCase;
import com.dorvafen.ysdk.emv.config.TerminalParamByTlvs;
import com.dorvafen.ysdk.magcard.MagCardSearchThread;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import app.track.TrackConfigLoader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于执行 EMV 事务，提供简化的接口来处理 PBOC 和 RFID 卡检测与交易
 */
public class EmvTransaction {

    /**
     * This is shared by every instance. It is written under processLock and read, without the
     * lock, by the detection thread in handleCardFound.
     */
    private static EmvProcess currentProcess;
    private static final Lock processLock = new ReentrantLock();
    /**
     * The flag is static so that the static cancel() reaches whichever detection loop is running.
     * startEmvTrans resets it to false.
     */
    private static final AtomicBoolean cancelled = new AtomicBoolean(false);

    private final Context context;
    private final AtomicBoolean detectionStopped = new AtomicBoolean(false);
    /**
     * The timeout is in seconds. applyConfig sets it, and the detection task reads it once when it
     * starts running.
     */
    private int checkCardTimeout;

    /**
     * 构造函数，初始化 EMV 事务实例
     *
     * @param context 应用的上下文
     */
    public EmvTransaction(Context context) {
        // The application context is kept so that the instance does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 应用交易配置
     *
     * @param config 配置信息包
     */
    private void applyConfig(Bundle config) {
        // When the key is absent the timeout defaults to 60, which gives a deadline 60000 ms after
        // detection starts.
        checkCardTimeout = config.getInt("checkCardTimeOut", 60); // 默认超时60秒
        MultipleAidConfig.setMultipleAid(config.getBoolean("multipleAID", false)); // 默认禁用多 AID
        Logger.infoString("EmvTrans", "EMV Version: " + AppUtil.getVersionName(App.getAppContext()));

        // These static configuration setters run before new EmvProcess(...) in both start methods,
        // so the process is created after the global settings are updated.
        TerminalParamByTlvs.setTerminalParamByTlvs(config);
        TrackConfigLoader.loadConfig(config);
        ScaTestCase scaTestCase = new ScaTestCase();
        scaTestCase.handleBundle(config);
    }

    /**
     * 创建卡片检测任务
     *
     * @param config       配置包
     * @param listener     回调对象
     * @param checkContact 是否检测接触式卡片
     * @param checkContactless 是否检测非接触式卡片
     * @return Runnable 卡片检测任务
     */
    private Runnable createCardDetectionTask(Bundle config, OnEmvProcessListener listener, boolean checkContact, boolean checkContactless) {
        return new Runnable() {
            @Override
            public void run() {
                // 超时时间（秒）换算为毫秒后的截止时间
                long deadline = System.currentTimeMillis() + checkCardTimeout * 1000L;
                Logger.infoString("EmvTrans", "Starting card detection");

                int detectionDelayCount = 0;

                while (!detectionStopped.get()) {
                    // Cancel outranks timeout when both hold: a cancelled loop reports -8020 and a
                    // timed-out one reports -3. A deadline of 0 or less, which only a timeout
                    // negative enough to outweigh the current clock produces, disables the
                    // timeout.
                    if (cancelled.get() || (System.currentTimeMillis() > deadline && deadline > 0L)) {
                        int resultCode = cancelled.get() ? -8020 : -3;
                        Logger.infoString("EmvTrans", "Card detection ended: " + (cancelled.get() ? "User cancelled" : "Timeout"));
                        notifyCardResult(listener, resultCode, new Bundle());
                        break;
                    }

                    if (checkContactless) {
                        // If the system NFC is on, the loop reports -24001 and exits before the RF
                        // reader is touched, and no contact check follows.
                        if (NfcUtil.isNfcEnabled()) {
                            Logger.errorString("EmvTrans", "NFC is on, cannot proceed");
                            notifyCardResult(listener, -24001, new Bundle());
                            return;
                        }

                        int rfidStatus = detectCardType();
                        // With RF_CARD_SEARCH_DELAY set, a card must be seen on three consecutive
                        // polls. Trace: the first hit makes the count 1, so the loop sleeps 100 ms
                        // and retries; the second hit makes it 2 and the loop retries again; the
                        // third hit makes it 3 and falls through. Any poll without a card resets
                        // the count to 0. While a card is counted, the contact check and the 10 ms
                        // pause are skipped.
                        if (config.getBoolean("RF_CARD_SEARCH_DELAY", false)) {
                            if (rfidStatus == 1 || rfidStatus == 2) {
                                if (++detectionDelayCount < 3) { // 前两次检测到卡时延迟后重新检测
                                    BytesUtil.sleepMillis(100L);
                                    continue;
                                }
                            } else {
                                detectionDelayCount = 0;
                            }
                        }

                        // Status 1 means a single contactless card: the listener gets card type 7
                        // and the process runs with channel flag 1. Status 2 means several cards:
                        // the magnetic search is stopped and -10108 is reported.
                        if (rfidStatus == 1) {
                            Logger.infoString("EmvTrans", "RFID card detected");
                            handleCardFound(7, (byte) 1, listener);
                            break;
                        } else if (rfidStatus == 2) {
                            Logger.infoString("EmvTrans", "Multiple cards detected");
                            MagCardSearchThread.cancelSearch(false);
                            notifyCardResult(listener, -10108, new Bundle());
                            return;
                        }
                    }

                    // The contact slot is checked only after the contactless pass found nothing,
                    // so a contactless card wins when both are present.
                    if (checkContact && HardwareCommands.getReadStatus(0) == 1) {
                        Logger.infoString("EmvTrans", "Contact card detected");
                        handleCardFound(1, (byte) 0, listener);
                        break;
                    }

                    // The 10 ms pause between polls keeps the loop from spinning the CPU.
                    SystemClock.sleep(10L); // 防止 CPU 过载
                }
            }
        };
    }

    /**
     * 检测卡类型
     *
     * @return 卡类型代码
     */
    private int detectCardType() {
        // The RF field is closed and then reopened after 10 ms, and openRfCard's return value is
        // the status the loop interprets: 1 for one card, 2 for several, anything else for none.
        HardwareCommands.closeRfCardWithTiming();
        SystemClock.sleep(10L);
        return HardwareCommands.openRfCard();
    }

    /**
     * 通知卡检测结果
     *
     * @param listener 回调对象
     * @param resultCode 检测结果代码
     * @param result 结果信息包
     */
    private void notifyCardResult(OnEmvProcessListener listener, int resultCode, Bundle result) {
        try {
            Logger.warnString("EmvTrans", "Card detection result: " + resultCode);
            // A non-zero code finishes PBOC before the listener hears of it, whereas success
            // leaves the process running.
            if (resultCode != 0) {
                EmvProcess.finishPboc(); // 停止 PBOC
            }
            if (listener != null) {
                listener.onGetCardResult(resultCode, result);
            } else {
                Logger.warnString("EmvTrans", "onGetCard: 监听器为null，无法通知卡片检测结果");
            }
        } catch (RemoteException e) {
            Logger.errorString("EmvTrans", "Remote exception in onGetCard: " + e.getMessage());
            // This is a separate try so that a failure while finishing PBOC after a failed
            // callback is only logged. For a non-zero code, finishPboc can therefore run twice.
            try {
                EmvProcess.finishPboc(); // 确保发生异常时也能清理资源
            } catch (Exception ex) {
                Logger.errorString("EmvTrans", "清理资源时发生异常: " + ex.getMessage());
            }
        } catch (Exception e) {
            Logger.errorString("EmvTrans", "Exception in onGetCard: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 处理发现的卡片
     *
     * @param cardType 卡类型
     * @param cardFlag 卡标识
     * @param listener 回调对象
     */
    private void handleCardFound(final int cardType, byte cardFlag, final OnEmvProcessListener listener) {
        // The success callback is posted to the light executor while the process runs
        // synchronously on this detection thread. Because of that, the listener's onGetCardResult
        // and the start of the process have no fixed order between them.
        ExecutorHolder.getLightExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle result = new Bundle();
                result.putInt("CardOther", cardType);
                notifyCardResult(listener, 0, result);
            }
        });

        MagCardSearchThread.cancelSearch(false);
        // Setting the channel type must happen before run(), because the process reads its
        // transaction data while running.
        currentProcess.getTransData().setChannelType(cardFlag);
        currentProcess.run();
    }

    /**
     * 取消当前的 EMV 交易
     */
    public static void cancel() {
        // This only sets the flag, which the shown code checks only inside the detection loop. A
        // process already running, or one started through startEmvProcess, is not stopped by it.
        cancelled.set(true);
    }

    /**
     * 启动 EMV 交易
     *
     * @param config   配置包
     * @param listener 事务监听器
     * @return 返回码
     */
    public int startEmvProcess(Bundle config, OnEmvProcessListener listener) {
        Logger.infoString("EmvTrans", "Starting EMV process");
        // Bad parameters are rejected with -2 before the lock is taken, so no shared state is
        // touched.
        if (listener == null || config == null) {
            Logger.errorString("EmvTrans", "Invalid parameters");
            return -2;
        }

        processLock.lock();
        try {
            // A previous process that has not reported PBOC done makes the request fail with
            // -8999, but only after EmvProcess.finishRfid is called.
            if (currentProcess != null && !EmvProcess.isPbocDone()) {
                Logger.errorString("EmvTrans", "Previous EMV process not ended");
                EmvProcess.finishRfid();
                return -8999; // 旧流程未结束
            }

            applyConfig(config);
            currentProcess = new EmvProcess(config, listener, context);
            // A return of 0 means the process was only scheduled on the heavy executor; all
            // results reach the caller through the listener.
            ExecutorHolder.getHeavyExecutor().execute(currentProcess);
            return 0; // 初始化 EMV 流程
        } finally {
            processLock.unlock();
        }
    }

    /**
     * 开始 EMV 交易
     *
     * @param config 交易配置包，包含交易所需的各种参数和选项
     * @param listener 交易过程回调接口，用于处理交易过程中的各种事件和结果
     * @return 交易开始的结果代码，0表示成功，负数表示失败
     */
    public int startEmvTrans(Bundle config, OnEmvProcessListener listener) {
        Logger.infoString("EmvTrans", "Starting emvTrans");
        // 检查参数是否为空，如果为空则返回参数错误
        if (listener == null || config == null) {
            Logger.errorString("EmvTrans", "emvTrans data or listener is null");
            return -2; // 参数错误
        }
        // 获取处理锁
        processLock.lock();
        try {
            // 检查是否有正在进行的交易过程
            if (currentProcess != null && !EmvProcess.isPbocDone()) {
                Logger.errorString("EmvTrans", "emvTrans process not ended");
                EmvProcess.finishRfid();
                return -8999; // 旧流程未结束
            }

            // 设置交易类型为emvTrans
            config.putBoolean("key_emv_trans", true);
            applyConfig(config);

            // 检查是否需要检测接触式卡和非接触式卡
            boolean checkContact = config.getBoolean("emv_trans_check_contact", true);
            boolean checkContactless = config.getBoolean("emv_trans_check_contactless", true);

            // 初始化当前交易过程
            currentProcess = new EmvProcess(config, listener, context);
            // The RF preprocessing runs synchronously on the caller's thread while processLock is
            // held, before any card detection starts.
            currentProcess.runRfidPreprocess();

            // 重置检测和取消标志
            detectionStopped.set(false);
            cancelled.set(false);

            // 创建并启动卡检测任务
            Runnable detectionTask = createCardDetectionTask(config, listener, checkContact, checkContactless);
            // The same heavy-executor thread later runs the EmvProcess once a card is found.
            ExecutorHolder.getHeavyExecutor().execute(detectionTask);
            return 0;

        } finally {
            // 释放处理锁
            processLock.unlock();
        }
    }
}
