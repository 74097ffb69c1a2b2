/*
 * Single entry point for magnetic card reading. searchCard starts a MagCardSearchThread that polls
 * the reader and reports through the listener, and stopSearch asks that thread to cancel and waits
 * briefly for it. The running thread is held in a static field, and the static checkMagFirst and
 * searchDone flags are shared with the search thread.
 */
package com.dorvafen.ysdk.magcard;

import android.os.Bundle;

import app.codec.HardwareCommands;
import com.dorvafen.yapi.device.reader.mag.MagCardReader;
import com.dorvafen.yapi.device.reader.mag.OnSearchMagCardListener;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;

public class MagCardReaderService extends MagCardReader.Stub {

    private static final String TAG = "MagCardReaderService";
    /**
     * searchCard resets these flags and cancelSearch clears them; the search thread sets
     * searchDone true when it reports a result.
     */
    public static volatile boolean checkMagFirst = false;
    private static MagCardReaderService instance = null;
    private static MagCardSearchThread searchThread = null;
    public static volatile boolean searchDone = false;

    private MagCardReaderService() {
    }

    public static synchronized MagCardReaderService getInstance() {
        if (instance == null) {
            instance = new MagCardReaderService();
        }
        return instance;
    }

    @Override
    public int readMagReader() {
        Logger.infoString(TAG, "===========readMagReader==========");
        String[] trackData = new String[3];
        // Queries the reader status once; the track array is discarded and only the status code is
        // returned.
        int ret = HardwareCommands.readCardStatus(trackData);
        Logger.debugLong(TAG, "===ret===" + ret);
        return ret;
    }

    @Override
    public int searchCard(OnSearchMagCardListener callback, int timeoutSec, Bundle option) {

        Logger.infoString(TAG, "===========searchCard==========");

        // -5002 rejects a missing option bundle; -5000 means the previous thread still had not
        // finished after stopSearch's 200 ms wait.
        if (option == null) {
            return -5002;
        }
        if (searchThread != null) {
            stopSearch();
        }
        if (!MagCardSearchThread.isThreadEnded()) {
            Logger.errorString(TAG, "Thread not end");
            return -5000;
        }
        checkMagFirst = option.getBoolean("checkMagFirst", false);
        searchDone = false;

        int dukptKeyIndex = option.getInt("dukpt_key_index");
        // The key index is stored before the thread starts, so track 2 encryption for this search
        // uses it; an absent key reads as 0.
        DukptUtils.setKeyIndex(dukptKeyIndex);
        searchThread = new MagCardSearchThread(callback, timeoutSec);
        searchThread.start();
        return 0;
    }

    @Override
    public void setIsCheckLrc(boolean isCheckLrc) {
        Logger.infoString(TAG, "===========setIsCheckLrc==========");
        MagCardSearchThread.setCheckLrc(isCheckLrc);
    }

    @Override
    public void stopSearch() {
        Logger.infoString(TAG, "===========stopSearch==========");
        MagCardSearchThread.cancelSearch(false);
        if (searchThread != null) {
            try {
                Logger.infoString(TAG, "join start");
                // Waits at most 200 ms; the reference is cleared even if the thread is still
                // running, and searchCard then relies on isThreadEnded to refuse a new search.
                searchThread.join(200);
                searchThread = null;
                Logger.infoString(TAG, "join end");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
