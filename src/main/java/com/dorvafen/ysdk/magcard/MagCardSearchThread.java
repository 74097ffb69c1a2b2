/*
 * Background poller for one magnetic card search. run opens the reader and checks its status every
 * 100 ms until one of three events: a cancel request, a card read, or the timeout; the reader is
 * closed in each case. A card read is optionally validated, loaded into a MagCardData, given
 * per-track check results and reported with code 0. A failed validation reports -1, a timeout
 * reports -3, and a cancel reports nothing. Static fields carry the cancel flag, the LRC setting
 * and the ended flag between this thread and MagCardReaderService, and every instance shares them.
 */
package com.dorvafen.ysdk.magcard;

import android.os.ConditionVariable;
import android.os.SystemClock;

import app.codec.HardwareCommands;
import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;
import com.dorvafen.yapi.device.reader.mag.OnSearchMagCardListener;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.emv.EmvProcess;

public class MagCardSearchThread extends Thread {

    private String[] tracks;
    private OnSearchMagCardListener listener;
    private int timeoutSeconds;
    private MagCardData cardData = null;
    /**
     * Shared by all instances; each new thread opens the previous condition before replacing it.
     */
    private static ConditionVariable searchFinished = null;
    /**
     * Set through MagCardReaderService.setIsCheckLrc and read when a card is found; it gates
     * validateTracks and also selects the per-track result codes.
     */
    private static boolean checkLrc;
    // 线程是否执行完成
    private static volatile boolean threadEnded = true;

    /**
     * True before any search and after run's finally block; reset sets it false in the
     * constructor, so a constructed thread counts as running even before start.
     */
    public static boolean isThreadEnded() {
        return threadEnded;
    }

    public static void setCheckLrc(boolean enable) {
        checkLrc = enable;
    }

    /**
     * 用户取消标志,为true时取消检卡操作
     */
    private static volatile boolean userCancelled = false;

    /**
     * With now true and EmvProcess.isPbocDone() returning true this does nothing; otherwise it
     * raises the cancel flag, which run checks at the top of each poll, and clears the service
     * flags.
     */
    public static void cancelSearch(boolean now) {
        if (now && EmvProcess.isPbocDone()) {
            return; // 如果是立刻关闭，则必须判断PBOC是否结束
        }
        userCancelled = true;
        MagCardReaderService.searchDone = false;
        MagCardReaderService.checkMagFirst = false;
        Logger.infoString("MagCardSearchThread", "setUserCancelCheckCard:" + userCancelled);
    }

    public MagCardSearchThread(OnSearchMagCardListener callback, int timeout) {
        tracks = new String[3];

        this.listener = callback;
        this.timeoutSeconds = timeout;

        // Opening the old condition releases any thread blocked on it before the field is
        // replaced.
        if (searchFinished != null) {
            searchFinished.open();
        }
        searchFinished = new ConditionVariable();
        reset();
    }

    public void reset() {
        cardData = new MagCardData();
        threadEnded = false;
        userCancelled = false;

    }

    /**
     * 检验磁道数据
     *
     * @param tracks 磁道1-3数据
     * @return 0 通过, -1 格式错误
     */
    private int validateTracks(String[] tracks) {
        // Returns -1 at the first failing rule and 0 otherwise; the track 2 rules are the same as
        // in TrackParser.checkTrack2Format, and track 3 is capped at 104 bytes.
        int result = 0;

        String track2 = tracks[1];
        String track3 = tracks[2];

        int splitIndex = 0;
        byte[] tk2 = track2.getBytes();
        byte[] tk3 = track3.getBytes();

        // Track 2 must be 24-37 bytes, so a card without track 2 fails here.
        if(tk2.length > 37 || tk2.length < 24) {
            return -1;
        }

        if (tk3.length > 104) {
            result = -1;
            return result;
        }

        if (tk2.length > 0) {
            for (int i = 0; i < tk2.length; i++) {
                // Only digits, '=', 'd' and 'D' pass; splitIndex ends at the last separator, so a
                // 16-digit account followed by '=' gives 16, inside 13-19.
                if ((tk2[i] >= 0x30 && tk2[i] <= 0x39) || tk2[i] == 0x3D || tk2[i] == 0x64 // 大D小D都算
                        || tk2[i] == 0x44) {
                    if (tk2[i] == '=' || tk2[i] == 'd' || tk2[i] == 'D') {
                        splitIndex = i;
                    }
                } else {
                    return -1;
                }
            }

            // 主账号长度须在13-19之间
            if (splitIndex < 13 || splitIndex > 19) {
                return -1;
            }
        } else if (tk3.length > 0) {
            splitIndex = 0;
            for (int i = 2; i < tk3.length; i++) {
                if (tk3[i] == '=' || tk3[i] == 'd' || tk3[i] == 'D') {
                    splitIndex = i - 2;
                    break;
                }
            }

            if (splitIndex < 13 || splitIndex > 19) {
                return -1;
            }
        }

        return result;
    }

    /**
     * Returns the account number in front of the separator, or an empty string when the input is
     * empty or the separator is not found within the allowed range.
     */
    private String extractTrackData(String trackData, int track) {
        String result = "";
        try {
            if (trackData.length() > 0) {
                byte[] tk = trackData.getBytes();
                int splitIndex = 0;
                if (track == 2) {
                    // Only '=' or upper-case 'D' count as separators here; the scan gives up with
                    // an empty result once it passes index 19 without finding one.
                    for (int i = 0; i < tk.length; i++) {

                        if (tk[i] == '=' || tk[i] == 'D') {
                            splitIndex = i;
                        } else {
                            if (i > 19) {
                                return "";
                            }
                            continue;
                        }
                        break;
                    }

                    // A separator at index 16 copies bytes 0-15 as a 16-digit account; a separator
                    // at index 12 or 20 gives an empty result.
                    if (splitIndex < 13 || splitIndex > 19) {
                        return "";
                    } else {
                        byte[] tmp = new byte[splitIndex];
                        System.arraycopy(tk, 0, tmp, 0, splitIndex);
                        return new String(tmp);
                    }
                } else if (track == 3) {
                    // Track 3 account data starts after two leading characters, so the separator
                    // window shifts by 2 to indices 15-21.
                    for (int i = 0; i < tk.length; i++) {

                        if (tk[i] == '=' || tk[i] == 'D') {
                            splitIndex = i;
                        } else {
                            if (i > 21) {
                                return "";
                            }
                            continue;
                        }
                        break;
                    }

                    if (splitIndex < 13 + 2 || splitIndex > 19 + 2) {
                        return "";
                    } else {
                        byte[] tmp = new byte[splitIndex];
                        System.arraycopy(tk, 2, tmp, 0, splitIndex - 2);
                        return new String(tmp);
                    }
                }
            } else {
                return "";
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * searchDone is raised before the callback; an exception thrown by the listener is printed,
     * and the thread still finishes.
     */
    public void notifySearchResult(int rt, MagCardInfoEntity cardInfo) {

        Logger.infoString("MagCardSearchThread", "searchResultCB: " + rt);
        MagCardReaderService.searchDone = true;
        if (listener != null) {
            try {
                listener.onSearchResult(rt, cardInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        synchronized (this) {

            try {
                // The deadline is in whole seconds: a 30-second timeout started at 1000.7 s gives
                // 1030, and the check below needs a strictly later second, so the timeout fires at
                // 1031 s, about 30.3 s after the start.
                int ret;
                // 检卡超时
                long endTimeSeconds = System.currentTimeMillis() / 1000 + timeoutSeconds;

                // 查询检卡状态并打开检卡器
                HardwareCommands.readCardStatus(new String[3]);
                // The result and tracks of the status read just above are ignored; only reads
                // inside the loop can report a card.
                HardwareCommands.openMagReader();
                Logger.infoString("MagCardSearchThread", "===MagCard Run=======:" + timeoutSeconds);
                while (true) {
                    Logger.infoString("MagCardSearchThread", "isUserCancelSearchCard:" + userCancelled);
                    // A cancel closes the reader and exits without calling the listener; the flag
                    // is cleared so the next search is not cancelled at once.
                    if (userCancelled) {
                        userCancelled = false;
                        Logger.errorString("MagCardSearchThread", "User Cancel Search Card");
                        HardwareCommands.closeMagReader();
                        break;
                    }
                    ret = HardwareCommands.readCardStatus(tracks);
                    Logger.infoString("MagCardSearchThread", "Read Mag:" + ret);
                    // Only status 1 is treated as a card read with tracks filled in; any other
                    // value goes on to the timeout check and keeps polling.
                    if (ret == 1) {
                        Logger.infoString("MagCardSearchThread", "isCheckLrc:"  + checkLrc);
                        // With LRC checking on, a card that fails validateTracks is reported as -1
                        // with no card data.
                        if (checkLrc && (validateTracks(tracks) != 0)) {
                            HardwareCommands.closeMagReader();
                            notifySearchResult(-1, null);
                            break;
                        }

                        // setTrack1 must precede setTrack2, which forwards track1 to
                        // JioTrackTlvs.
                        cardData.setCardNo(extractTrackData(tracks[1], 2));
                        // The card number is cut from the raw track 2 before setTrack2 may replace
                        // the entity's track 2 with its encrypted form.
                        cardData.setTrack1(tracks[0]);
                        cardData.setTrack2(tracks[1]);
                        cardData.setTrack3(tracks[2]);

                        // 磁道校验结果
                        if (checkLrc) {
                            cardData.setTrack1ValidResult(1);
                            cardData.setTrack2ValidResult(1);
                            cardData.setTrack3ValidResult(1);
                        } else {
                            cardData.setTrack1ValidResult(2);
                            cardData.setTrack2ValidResult(2);
                            cardData.setTrack3ValidResult(2);
                        }

                        // Final codes per track: 2 when checking is off, otherwise 0 for a passing
                        // track and 1 for a failing one. Because checkTrack1 returns 0 for any
                        // input, track 1 reads 0 whenever checking is on, and an empty track 3
                        // also reads 0.
                        if (!checkLrc) {
                            cardData.setTrack1ValidResult(2);
                            cardData.setTrack2ValidResult(2);
                            cardData.setTrack3ValidResult(2);
                        } else {
                            if (TrackParser.checkTrack1(tracks[0]) == 0) {
                                cardData.setTrack1ValidResult(0);
                            } else {
                                cardData.setTrack1ValidResult(1);
                            }

                            if (TrackParser.checkTrack2Format(tracks[1]) == 0) {
                                cardData.setTrack2ValidResult(0);
                            } else {
                                cardData.setTrack2ValidResult(1);
                            }

                            if (TrackParser.checkTrack3Format(tracks[2]) == 0) {
                                cardData.setTrack3ValidResult(0);
                            } else {
                                cardData.setTrack3ValidResult(1);
                            }
                        }

                        // The reader is closed before the listener is called.
                        HardwareCommands.closeMagReader();
                        notifySearchResult(0, cardData.getCardInfo());
                        break;
                    } else {
                        // 未检测到磁卡，检查超时
                        long currTimeSeconds = System.currentTimeMillis() / 1000;
                        // A timeout of 0 or less disables the deadline, so the loop runs until a
                        // card is read or the search is cancelled.
                        if (currTimeSeconds > endTimeSeconds && timeoutSeconds > 0) {
                            HardwareCommands.closeMagReader();

                            Logger.infoString("MagCard", "time out");
                            // 检卡超时
                            notifySearchResult(-3, null);
                            break;
                        }
                    }
                    SystemClock.sleep(100);
                }
            } finally {
                // Set in finally so that an exception in the loop still lets MagCardReaderService
                // start a new search.
                threadEnded = true;
            }
        }
    }

}
