/*
 * Drives a remote scanner obtained from ScannerHelper. A start broadcast opens the scanner in a
 * mode chosen by the device model, applies any Zebra parameters from the "ScanConfig" bundle, and
 * then registers a decode listener with the requested timeout. The listener callbacks arrive later
 * and each one becomes a result broadcast through sendResult. A stop broadcast closes the scanner
 * held in the field, but only if this same instance stored one during an earlier start. The
 * context and scanner fields are shared between onReceive and those later callbacks.
 */
package com.dorvafen.ysdk.device.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import scanner.ipc.DecodeListener;
import scanner.ipc.Scanner;
import scanner.client.ScannerHelper;
import scanner.client.broadcast.BroadcastHelper;

import com.dorvafen.yapi.device.scanner.ZebraParam;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.engine.DeviceServiceEngineImpl;
import com.dorvafen.pinpad.ui.ToastUtil;

import java.util.ArrayList;

/**
 * Handles start and stop broadcasts for the remote scanner. Every outcome is sent as a
 * "com.dorvafen.IScanResult" broadcast carrying "retCode" and "result".
 */
public class IScannerBroadcastReceiver extends BroadcastReceiver {
    /**
     * Saved on every onReceive so that sendResult, which the decode callbacks also call later, has
     * a context to send with. While it is null, sendResult sends nothing.
     */
    Context context;
    /**
     * Set only by the start action. The stop action uses it, so stop closes a scanner only on an
     * instance that handled a start.
     */
    Scanner scanner;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debugLong("IScannerBroadcast", "==onReceive==" + intent.getAction());
        this.context = context;
        if ("com.dorvafen.action.startIScan".equals(intent.getAction())) {
            try {
                // If getting the scanner throws, the method returns without sending any result
                // broadcast.
                scanner = ScannerHelper.getScanner();
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
            Logger.debugLong("IScannerBroadcast", "step 1" + scanner);
            Logger.debugLong("IScannerBroadcast", "DeviceServiceEngineImpl.getModel:"
                    + DeviceServiceEngineImpl.getModel());
            if (scanner != null) {
                try {
                    // Models whose name starts with "MF919" open with argument 0, and every other
                    // model opens with argument 1.
                    if (DeviceServiceEngineImpl.getModel().startsWith("MF919")) {
                        scanner.open(0);
                    } else {
                        scanner.open(1);
                    }

                    // ScanConfig is optional. When its "ZEBRA_PARAM" list is present, each entry's
                    // number and value are passed in order to scanner.getParameter.
                    Bundle scanConfig = intent.getBundleExtra("ScanConfig");
                    if (scanConfig != null) {
                        ArrayList<ZebraParam> paramList = scanConfig.getParcelableArrayList("ZEBRA_PARAM");
                        if (paramList != null) {
                            scanner.isBusy();
                            for (ZebraParam param : paramList) {
                                Logger.infoString("IScannerBroadcast", String.format("paramNum: %d, paramValue: %d", param.getParamNum(), param.getParamValue()));

                                scanner.getParameter(param.getParamNum(), param.getParamValue());
                            }
                        }
                    }
                } catch (RemoteException e) {
                    ToastUtil.showToast(context, e.getMessage());
                    sendResult(-2004, null);
                    return;
                }
            } else {
                // No scanner instance is reported as -2005 with no payload.
                sendResult(-2005, null);
                return;
            }
            Logger.debugLong("IScannerBroadcast", "step 2");
            // Defaults to 10 when the intent has no "TimeOut" extra. The value is handed unchanged
            // to setDecodeListener.
            int timeout = intent.getIntExtra("TimeOut", 10);
            Logger.debugLong("IScannerBroadcast", "timeout:" + timeout);
            Logger.debugLong("IScannerBroadcast", "step 3");
            try {
                // The callbacks can fire after onReceive has returned. onMessage reports -2003
                // with no payload, while onResult and onFrame both report 0 with the decoded
                // bytes.
                scanner.setDecodeListener(timeout, new DecodeListener.Stub() {

                    @Override
                    public void onMessage(String message) {
                        Logger.debugLong("IScannerBroadcast", "error = " + message);
                        sendResult(-2003, null);
                    }

                    @Override
                    public void onResult(String codingType, byte apiType, byte codeLength, byte result, int length, byte[] code) {
                        Logger.debugLong("IScannerBroadcast", "onDecodeOem");
                        sendResult(0, code);
                    }

                    @Override
                    public void onFrame(int codingType, int length, byte[] code) {
                        Logger.debugLong("IScannerBroadcast", "onDecodeZebra");
                        sendResult(0, code);
                    }
                });
            } catch (RemoteException e) {
                // A failure while registering the listener reports -2999.
                Logger.debugLong("IScannerBroadcast", "RemoteException");
                sendResult(-2999, null);
                return;
            }
        } else if ("com.dorvafen.action.stopIScan".equals(intent.getAction())) {
            // Stop sends no result broadcast, and a failure while closing is only printed.
            try {
                if (scanner != null) {
                    scanner.isReady();
                    scanner.close();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * codeContent may be null on the error paths and is put into the intent as it is.
     * ScannerServiceImpl's receiver reads these same two extras.
     */
    public void sendResult(int code, byte[] codeContent) {
        Intent i = new Intent("com.dorvafen.IScanResult");
        i.putExtra("result", codeContent);
        i.putExtra("retCode", code);

        if (context != null) {
            BroadcastHelper.sendIntent(context, i);
        }
    }
}
