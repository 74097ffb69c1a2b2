/*
 * Adjusts logging when a broadcast names this app. If the "packageName" extra matches, it sets the
 * in-memory Logger level and the SpLog switch. If instead "packagePreferences" matches, it stores
 * the level under "isDebug" in the default shared preferences for later reads.
 */
package com.dorvafen.ysdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import base.app.log.SpLog;

import com.dorvafen.ysdk.Logger;

public class DebugReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageStr = intent.getStringExtra("packageName");
		String packageName = intent.getStringExtra("packagePreferences");
		Log.w("DebugReceiver", String.format("DebugReceiver onReceive packageName:%s, packageStr:%s", packageStr, packageName));
		if(context.getPackageName().equals(packageStr)) {
			// Defaults to level 3 when the intent has no "debug" extra.
			Logger.logLevel = intent.getIntExtra("debug", 3);
			
			boolean splog = intent.getBooleanExtra("splog", false);
			// SpLog takes a byte, so the boolean extra maps to 1 for true and 0 for false.
			byte spLogLevel = 0;
			if(splog) {
				spLogLevel = 1;
			}
			SpLog.instance.setSpLog(spLogLevel);
			
			Log.w("DebugReceiver", String.format("debug level:%d, splog:%b", Logger.logLevel, splog));
		} else if(context.getPackageName().equals(packageName)) {
			int logLevel = intent.getIntExtra("debug", 3);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// commit writes synchronously, on the receiver's thread.
			sp.edit().putInt("isDebug", logLevel).commit();
		}
	}

}
