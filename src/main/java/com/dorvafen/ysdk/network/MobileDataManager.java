/*
 * Applies a GPRS configuration and reports its outcome asynchronously through a NetWorkListener.
 * setMobileDataConfig2 checks for a null map and a SIM that is not ready. Either failure is
 * reported to the listener and returns -1. Otherwise it returns 0 at once, and a background thread
 * reads the APN fields from the map, calls ApnManager.setApn and maps its codes. After a
 * successful switch the thread polls the mobile network until its extra info names the new APN or
 * about 30 seconds pass. setMobileDataEnabled toggles mobile data by a reflective call on
 * TelephonyManager.
 */
package com.dorvafen.ysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.yapi.network.NetWorkListener;
import com.dorvafen.ysdk.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MobileDataManager {


    private static boolean isSimReady(Context ctx) {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Any exception from the callback is caught and printed, including the NullPointerException
     * from a null listener, so reporting never aborts the caller or the worker thread.
     */
    private static void notifyOpenResult(final NetWorkListener listener, int result) {
        try {
            listener.onOpenResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The return value only says whether the work started: -1 when rejected up front, 0 when the
     * thread was launched. The real outcome arrives later through listener.onOpenResult.
     */
    public static int setMobileDataConfig2(final Context ctx, final Map<String,Object> configMap, final NetWorkListener listener) {
        Log.d("UMS", "setMobileDataConfig() called");
        if(configMap == null) {
            notifyOpenResult(listener,-2);
            return -1;
        }

        if (!isSimReady(ctx)) {
            Log.d("UMS", "setMobileDataConfig() !isSimReady(ctx)");
            notifyOpenResult(listener,-9000);
            return -1;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        new Thread() {
            @Override
            public void run() {
                int retCode = -1;
                ApnManager apnManager = new ApnManager(ctx);
                String newAPN = (String)configMap.get("gprs_apn");
                String newAPNUserName = (String)configMap.get("gprs_username");
                String newAPNPassword = (String)configMap.get("gprs_password");
                Log.d("UMS", "---newAPN=" + newAPN + ", username=" + newAPNUserName);
                // A missing or empty gprs_apn is reported as -2 before any APN change is
                // attempted.
                if (TextUtils.isEmpty(newAPN)) {
                    retCode = -2;
                    notifyOpenResult(listener, retCode);
                    return ;
                }else {
                    retCode = apnManager.setApn(newAPN, newAPNUserName, newAPNPassword);
                    Logger.warnInt("changeApn.forceCMWapConnection retCode",
                            retCode);

                    // setApn's -1 (no mobile network info) becomes -9006 and its -2 (APN could not
                    // be added or found) becomes -9004. Any other value passes through unchanged.
                    if (retCode == -1) {
                        retCode = -9006;
                    } else if (retCode == -2) {
                        retCode = -9004;
                    }
                }

                Log.d("UMS", "setMobileDataConfig retCode = " + retCode);

                // Only a result of 1 leads to polling. Every other code goes straight to the
                // listener, and success after polling is reported as 0.
                if (retCode == 1) {
                    long beginCheckTime = System.currentTimeMillis();
                    // wait up to 30 seconds for the mobile network to switch to the new APN
                    while (true) {
                        // Checks every 500 ms, so a 30-second window allows roughly 60 checks
                        // before giving up.
                        SystemClock.sleep(500);
                        Log.d("UMS", "checking APN checked");
                        NetworkInfo current
                                = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        String apn = current.getExtraInfo();
                        if (newAPN.equals(apn)) {
                            retCode = 0;
                            break;
                        }
                        // Once more than 30000 ms have elapsed, the extra info is read again. A
                        // mismatch gives -9005, while a late match still counts as 0.
                        if (System.currentTimeMillis() - beginCheckTime > 30 * 1000) {
                            if (!newAPN.equals(current.getExtraInfo())) {
                                retCode = -9005;
                                break;
                            } else {
                                retCode = 0;
                                break;
                            }
                        }

                    }
                }
                notifyOpenResult(listener, retCode);
            }
        }.start();

        return 0;
    }


    /**
     * Looks up setDataEnabled(boolean) among the runtime TelephonyManager class's declared
     * methods. If the lookup or the call fails, the exception is printed and data state is left as
     * it was.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class clazz = tm.getClass();
            Method methodGetITelephony = clazz.getDeclaredMethod("setDataEnabled", boolean.class);
            if (methodGetITelephony != null) {
                methodGetITelephony.invoke(tm, enabled);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
