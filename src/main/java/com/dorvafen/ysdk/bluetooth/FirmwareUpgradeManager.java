/*
 * Runs a firmware upgrade over a BluetoothManager link using frames built by M66Protocol: a begin
 * frame, then chunk frames until the protocol returns null, then a finish frame. Each frame is
 * sent with sendData, and any response code other than 0 sends an error to the listener and stops
 * the run. The constructor registers this object as the protocol's progress listener, so chunk
 * progress arrives through onProgress and is passed on with a computed percentage. The upgrading
 * and finished flags gate sendNextBlock, and exceptions clear upgrading and go through reportError
 * with code 0.
 */
package com.dorvafen.ysdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvafen.ysdk.protocol.M66Protocol;

/**
 * 固件升级管理器
 * 负责管理固件升级的完整流程
 */
public class FirmwareUpgradeManager implements M66Protocol.ProgressListener {
    private static final String TAG = "FirmwareUpgradeManager";

    private UpgradeListener listener;
    private boolean upgrading = false;
    private boolean finished = false;
    private M66Protocol device;
    private BluetoothManager protocol;

    public interface UpgradeListener {
        void onUpgradeStart(String fileName, int totalSize, int totalBlocks);
        void onBlockProgress(int currentBlock, int totalBlocks, int sentBytes, int totalBytes, int percentage);
        void onUpgradeError(String error, int responseCode);
    }

    public FirmwareUpgradeManager(M66Protocol deviceInfo, BluetoothManager comm) {
        this.device = deviceInfo;
        this.protocol = comm;
        new Handler(Looper.getMainLooper());

        // 将自己设置为进度监听器
        deviceInfo.setListener(this);
    }

    /**
     * 从内存数据开始升级
     */
    public void upgradeFromMemory(byte[] firmwareData, int maxChunkSize) {
        startUpgrade(firmwareData, maxChunkSize, "内存数据");
    }


    /**
     * 开始升级过程
     */
    private void startUpgrade(byte[] firmwareData, int maxChunkSize, String source) {
        // A zero or negative chunk size falls back to 4000 before it is passed to
        // beginFirmwareUpgrade.
        if (maxChunkSize <= 0) {
            maxChunkSize = 4000;
        }

        upgrading = true;
        finished = false;
        System.currentTimeMillis();

        Log.i(TAG, String.format("开始固件升级: 来源=%s, 大小=%d字节, 分块大小=%d字节", source, firmwareData.length, maxChunkSize));

        try {
            // 1. 开始固件升级
            byte[] beginFrame = device.beginFirmwareUpgrade(firmwareData, maxChunkSize);

            // 发送开始命令
            M66Protocol.Frame response = protocol.sendData(beginFrame);
            if (response == null || response.responseCode != 0) {
                if (listener != null) {
                    listener.onUpgradeError("Update Fail", response.responseCode);
                }
                return;
            }

            // 获取升级会话信息
            M66Protocol.FirmwareSession session = device.getFirmwareSession();

            // 通知升级开始
            if (listener != null && session != null) {
                // Session totals are read only after the begin frame is accepted; the source
                // label, not a file name, goes in the fileName slot.
                listener.onUpgradeStart(source, session.totalSize, session.totalChunks);
            }

            // 2. 开始发送数据块
            sendNextBlock();

        } catch (Exception e) {
            Log.e(TAG, "启动固件升级失败", e);
            upgrading = false;
            reportError("启动固件升级失败: " + e.getMessage(), 0);
        }
    }

    /**
     * 发送下一个数据块
     */
    private void sendNextBlock() {
        // Returns at once after a run has stopped; the loop below rechecks both flags on every
        // pass.
        if (!upgrading || finished) {
            return;
        }

        try {
            // Chunks go out one after another on the calling thread, and each waits for sendData's
            // response, so the whole transfer runs inside startUpgrade.
            while (upgrading && !finished) {
            // 1. 获取下一个数据块
            byte[] frame = device.nextFirmwareChunk();
            // A null chunk ends the data phase: the finish frame is sent, and the method returns
            // after logging without changing finished.
            if (frame == null) {
                byte[] finishFrame = device.finishFirmwareUpgrade();

                // 发送完成命令
                M66Protocol.Frame  response = protocol.sendData(finishFrame);
                if (response == null || response.responseCode != 0) {
                    if (listener != null) {
                        listener.onUpgradeError("Update Fail", response.responseCode);
                    }
                    return;
                }

                Log.i(TAG, "所有固件数据块发送完毕，等待设备确认");

                return;
            }

            // 2. 发送数据块
            M66Protocol.Frame response = protocol.sendData(frame);
            if (response == null || response.responseCode != 0) {
                if (listener != null) {
                    listener.onUpgradeError("Update Fail", response.responseCode);
                }
                return;
            } else {
                // 发送成功,继续发送下一个块
                continue;
            }
            }

        } catch (Exception e) {
            Log.e(TAG, "发送固件数据块失败", e);
            upgrading = false;
            reportError("发送固件数据块失败: " + e.getMessage(), 0);
        }
    }

    /**
     * 进度监听回调 - 来自M66Protocol
     */
    @Override
    public void onProgress(int currentChunk, int totalChunks, int transferredBytes, int totalBytes) {
        // 计算百分比
        int percentage = 0;
        if (totalBytes > 0) {
            // Multiplying before dividing keeps small ratios from rounding to 0; integer division
            // still truncates, so 1999 of 4000 bytes gives 49.
            percentage = (transferredBytes * 100) / totalBytes;
        }

        // The float cast only affects formatting, because the value is already a whole percent.
        Log.d(TAG, String.format("固件升级进度: %d/%d块 (%.1f%%), %d/%d字节",
                currentChunk, totalChunks, (float) percentage, transferredBytes, totalBytes));

        // 通知升级监听器
        if (listener != null) {
            listener.onBlockProgress(currentChunk, totalChunks,
                    transferredBytes, totalBytes, percentage);
        }
    }

    /**
     * 报告错误
     */
    private void reportError(String message, int code) {
        Log.e(TAG, message);

        // 回调错误信息
        if (listener != null) {
            // Errors routed here are also logged, and they always carry the code passed in, which
            // is 0 from both exception paths.
            listener.onUpgradeError(message, code);
        }
    }

    /**
     * 设置升级监听器
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }
}
