/*
 * Runs an infrared scanner through HardwareCommands.device by polling it on a background executor.
 * A start broadcast records a deadline, opens the scanner and submits a fresh ScanPollTask. That
 * task reads the device every 100 ms until data arrives, the deadline passes, or a stop or newer
 * start cancels it. Two values decide whether a task keeps going: the volatile running flag, which
 * stopScanner clears, and a generation counter, which makes tasks from earlier starts exit. Each
 * outcome goes out as a "com.dorvafen.IScanResult" broadcast, with 0 plus the bytes read, or -2006
 * with an empty payload on timeout. With KEEP_SCAN the scanner reopens after each read and polling
 * continues.
 */
package com.dorvafen.ysdk.device.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import app.codec.HardwareCommands;
import scanner.client.broadcast.BroadcastHelper;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.ExecutorHolder;

import java.util.Arrays;

import dorvafen.hardware.MFManager;

public class InfaredScannerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Wall-clock deadline in milliseconds. It is set on each start and read by the polling task.
     */
    private long endTime;
    /**
     * Written by the broadcast thread and by the polling thread, hence volatile. Clearing it ends
     * the poll loop at its next check.
     */
    private volatile boolean running;
    /**
     * Incremented on each start. A task whose captured value no longer matches stops polling.
     */
    private volatile int generation;
    /**
     * Updated only when the start intent carries ScanConfig. Otherwise the value from the previous
     * start is kept.
     */
    private boolean keepScan = false;
    Context context;
    /**
     * This initial task is never submitted. Only the tasks created in onReceive run.
     */
    ScanPollTask pollTask = new ScanPollTask();

    public void sendResult(int code, byte[] codeContent) {
        Intent i = new Intent("com.dorvafen.IScanResult");
        i.putExtra("result", codeContent);
        i.putExtra("retCode", code);
        if (context != null) {
            BroadcastHelper.sendIntent(context, i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debugLong("InfaredScannerBroadcastReceiver", "==onReceive==" + intent.getAction());
        this.context = context;
        if ("com.dorvafen.action.startInfared".equals(intent.getAction())) {
            int timeout = intent.getIntExtra("TimeOut", 10);//单位:秒
            Bundle scanConfig = intent.getBundleExtra("ScanConfig");
            if(scanConfig != null){
                keepScan = scanConfig.getBoolean("KEEP_SCAN",false);
            }
            Logger.debugLong("InfaredScannerBroadcastReceiver", "keepScan:" + keepScan);
            // For example, a TimeOut of 10 gives a deadline of now plus 10000 ms.
            endTime = System.currentTimeMillis() + (timeout * 1000);
            // The generation is bumped before startScanner sets running back to true. An older
            // task still looping therefore exits on the generation check, even though running is
            // true again.
            generation++;
            stopScanner();
            startScanner();
            // Created after the increment, so this task's captured gen equals the current
            // generation.
            pollTask = new ScanPollTask();
            ExecutorHolder.getHeavyExecutor().execute(pollTask);
        } else if ("com.dorvafen.action.stopInfared".equals(intent.getAction())) {
            // Stop sends no result. The poll loop exits after its current iteration.
            stopScanner();
        }
    }

    public void stopScanner() {
        HardwareCommands.device.closeScanner();
        running = false;
    }

    public void startScanner() {
        HardwareCommands.device.openScanner();
        running = true;
    }

    class ScanPollTask implements Runnable {

        /**
         * Captured when the task is constructed and compared against the live counter on each
         * loop.
         */
        private final int gen = generation;

        @Override
        public void run() {
            MFManager hardwareManager = HardwareCommands.device;
            while (running && gen == generation) {
                boolean isTimeout = System.currentTimeMillis() > endTime;
                if (isTimeout) {
                    Logger.debugLong("InfaredScannerBroadcastReceiver", "CloseScanner...");
                    // Stopping clears running, so the loop ends after the sleep with exactly one
                    // -2006 broadcast.
                    stopScanner();
                    sendResult(-2006, "".getBytes());
                } else {
                    Logger.debugLong("InfaredScannerBroadcastReceiver", "Scanner waitting...");
                    byte[] recv = new byte[2048];
                    // Only the first len bytes are sent. A len of 0 or less means nothing was read
                    // this round.
                    int len = hardwareManager.readScanner(recv);
                    Logger.debugLong("InfaredScannerBroadcastReceiver", "scan len:" + len);
                    if (len > 0) {
                        // A start that arrived during the read means this data belongs to a
                        // superseded request, so it is dropped without a broadcast.
                        if (gen != generation) {
                            return;
                        }
                        // The scanner is closed before the result is sent, and is reopened only in
                        // keep-scan mode.
                        stopScanner();
                        try {
                            sendResult(0, Arrays.copyOf(recv, len));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // Without keepScan the task ends after the first successful read. With it,
                        // the scanner reopens and polling continues until the deadline or a stop.
                        if (!keepScan) {
                            return;
                        } else {
                            startScanner();
                        }
                    }
                }
                // Each poll round, including a timed-out one, waits 100 ms before the loop
                // condition is checked again.
                SystemClock.sleep(100);
            }
        }
    }
}
