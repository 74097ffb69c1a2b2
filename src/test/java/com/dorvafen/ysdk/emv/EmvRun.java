/*
 * The callbacks run on the service's thread while a test waits on its own thread. Both sides
 * synchronize on the instance, and record calls notifyAll, so await can block until a given
 * callback has been recorded. names and args grow together, so the call at index i has its
 * arguments at args.get(i). Because the service waits for a callback to return, an override that
 * answers the service before returning gives that answer at the exact moment the service needs it.
 */
package com.dorvafen.ysdk.emv;

import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.emv.OnEmvProcessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A client's listener for one EMV run: records every callback with its arguments, in order. A test
 * answers an event by overriding its method (answers are given from inside the listener, as the
 * service waits for them before it returns).
 */
class EmvRun extends OnEmvProcessListener.Stub {
    /**
     * Package-visible so tests can check call order directly, for example that names.get(0) is
     * onOnlineProc.
     */
    final List<String> names = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    synchronized void record(String name, Object... values) {
        names.add(name);
        args.add(values);
        // Wakes any await blocked in wait so it scans the list again.
        notifyAll();
    }

    /** The arguments of the first call of name, waiting up to 5 s for it. */
    synchronized Object[] await(String name) throws InterruptedException {
        // The deadline is fixed once, so repeated wake-ups for other calls cannot stretch the
        // total wait past five seconds.
        long end = System.currentTimeMillis() + 5000;
        // Each pass scans from index 0 and returns the first match, so a name called more than
        // once gives the arguments of its earliest call.
        for (int i = 0; ; ) {
            for (; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    return args.get(i);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                // fail throws, so the loop never reaches wait with left at 0 or below. A wait(0)
                // would block with no time limit.
                fail(name + " not called; calls: " + names);
            }
            // Releases the monitor while waiting, which lets record run on the callback thread.
            wait(left);
            i = 0;
        }
    }

    /** The code onFinish reported. */
    int finish() throws InterruptedException {
        // onFinish records its retCode first, boxed as an Integer.
        return (Integer) await("onFinish")[0];
    }

    synchronized boolean called(String name) {
        return names.contains(name);
    }

    @Override public void onGetCardResult(int retCode, Bundle bundle) { record("onGetCardResult", retCode, bundle); }
    @Override public void inputAmount(int type) { record("inputAmount", type); }
    @Override public void onSelApp(List<String> appNameList, boolean isFirstSelect) { record("onSelApp", appNameList, isFirstSelect); }
    @Override public void onConfirmCardNo(String cardNo) { record("onConfirmCardNo", cardNo); }
    /**
     * Declares RemoteException so overrides can call back into the handler from inside the
     * callback.
     */
    @Override public void onCardHolderInputPin(boolean isOnlinePin, int leftTimes) throws RemoteException { record("onCardHolderInputPin", isOnlinePin, leftTimes); }
    @Override public void onPinPress(byte keyCode) { record("onPinPress", keyCode); }
    @Override public void onCertVerify(String certName, String certInfo) { record("onCertVerify", certName, certInfo); }
    @Override public void onOnlineProc(Bundle data) throws RemoteException { record("onOnlineProc", data); }
    @Override public void onFinish(int retCode, Bundle data) { record("onFinish", retCode, data); }
    @Override public void onSetAIDParameter(String aid) { record("onSetAIDParameter", aid); }
    @Override public void onSetCAPubkey(String rid, int index, int algMode) { record("onSetCAPubkey", rid, index, algMode); }
    @Override public void onTRiskManage(String pan, String panSn) { record("onTRiskManage", pan, panSn); }
    @Override public void onSelectLanguage(String language) { record("onSelectLanguage", language); }
    @Override public void onSelectAccountType(List<String> accountTypes) { record("onSelectAccountType", accountTypes); }
    @Override public void onIssuerVoiceReference(String data) { record("onIssuerVoiceReference", data); }
    @Override public void onContactlessOnlinePlaceCardMode(int mode) { record("onContactlessOnlinePlaceCardMode", mode); }
    @Override public void onDisplayOfflinePin(int count) { record("onDisplayOfflinePin", count); }
    @Override public void onDisplayMessage() { record("onDisplayMessage"); }
    @Override public void onUpdateServiceAmount(String data) { record("onUpdateServiceAmount", data); }
    @Override public void onCheckServiceBlackList(String pan, String amount) { record("onCheckServiceBlackList", pan, amount); }
    @Override public void onGetServiceDirectory(byte[] dir) { record("onGetServiceDirectory", (Object) dir); }
    @Override public void onRupayCallback(int type, Bundle data) { record("onRupayCallback", type, data); }
}
