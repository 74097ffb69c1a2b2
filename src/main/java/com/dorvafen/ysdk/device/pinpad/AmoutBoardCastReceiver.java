/*
 * Logs each received broadcast along with its "amount" string extra, and does nothing else with
 * the value. If the extra is missing, getStringExtra yields null, which is logged as "null".
 */
package com.dorvafen.ysdk.device.pinpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvafen.ysdk.Logger;

public class AmoutBoardCastReceiver extends BroadcastReceiver {
    private String tag = AmoutBoardCastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debugLong(tag, "onReceive");
        Logger.debugLong("onReceive", "amount =" + intent.getStringExtra("amount"));
    }
}
