/*
 * Polls the enabled card readers on its own thread until one reports a card, the time limit
 * passes, or another thread cancels or stops it, and reports the outcome through the
 * ICheckCardListener callbacks. run() tries the magnetic, RF and IC checks in that fixed order on
 * each pass. Each check sends its own notification, and returning true ends the loop. The cancel
 * and stop flags are static, so the static setters reach whichever detector is running, and each
 * constructor clears both.
 */
package com.dorvafen.ysdk.emv;

import android.os.RemoteException;

import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;
import com.dorvafen.yapi.emv.ICheckCardListener;
import com.dorvafen.ysdk.device.HardwareCommand;
import com.dorvafen.ysdk.device.LogUtil;
import com.dorvafen.ysdk.device.TrackUtil;
import com.dorvafen.ysdk.card.cpu.CpuRFCardImpl;
import com.dorvafen.ysdk.card.cpu.CpuCardImpl;

public class CardDetector extends Thread {
    /**
     * Shared by all instances. A cancel makes run() send onCanceled, and run() then clears this
     * flag itself.
     */
    private static boolean cancelled;
    /**
     * Shared by all instances. Unlike a cancel, a stop ends the loop without any listener
     * callback.
     */
    private static boolean stopRequested;
    private MagCardInfoEntity magCardInfo = null;
    /**
     * Filled by HardwareCommand.readCardInfo; entries 0, 1 and 2 are stored as tracks 1, 2 and 3
     * of the entity.
     */
    private String[] tracks = new String[3];
    private boolean magReade;
    private boolean icReade;
    private boolean rfReade;
    /**
     * Seconds added to the start time to form the deadline in run(); see the check there for how
     * small values behave.
     */
    private int timeout;
    private ICheckCardListener listener;

    public CardDetector(boolean magReade, boolean icReade, boolean rfReade, int timeout, ICheckCardListener listener) {
        this.magReade = magReade;
        this.icReade = icReade;
        this.rfReade = rfReade;
        this.timeout = timeout;
        this.listener = listener;
        stopRequested = false;
        cancelled = false;
    }

    private static boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns true only when a card is present and onFindICCard has been sent. Otherwise it sleeps
     * 10 ms, which is the only pause the polling loop takes. An exception is reported as
     * onError(-1) and treated as no card, so polling goes on.
     */
    private boolean checkIcCard() {
        try {
            if (CpuCardImpl.getInstance().isExist()) {
                notifyIcCardFound();
                return true;
            }
            Thread.sleep(10L);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1);
        }
        return false;
    }

    /**
     * Returns true whenever the reader delivered a swipe (readCardInfo == 1), whether the tracks
     * validate or not, so run() ends the loop on a failed swipe too. Expects all three entries
     * filled by the read, since isEmpty is called on each.
     */
    private boolean checkMagCard() {
        if (HardwareCommand.readCardInfo(tracks) == 1) {
            if (TrackUtil.validateTrack(tracks) == 0) {
                if (!tracks[0].isEmpty()) {
                    magCardInfo.setTk1(tracks[0]);
                    LogUtil.logDebug("EMVCheckCard", "first track data length is " + tracks[0].length());
                }
                if (!tracks[1].isEmpty()) {
                    magCardInfo.setTk2(tracks[1]);
                    // Card number, service code and expiry date are all taken from track 2 only;
                    // if track 2 is empty the entity carries none of them.
                    magCardInfo.setCardNo(TrackUtil.extractTrack(tracks[1], 2));
                    magCardInfo.setServiceCode(TrackUtil.extractLongField(tracks[1]));
                    magCardInfo.setExpDate(TrackUtil.extractShortField(tracks[1]));
                }
                if (!tracks[2].isEmpty()) {
                    magCardInfo.setTk3(tracks[2]);
                }
                // The same entity instance, created once in run(), is handed to the listener.
                notifyMagCardFound(magCardInfo);
            } else {
                notifySwipeFail();
            }
            return true;
        }
        return false;
    }

    /**
     * Closes before opening, so each poll starts from a closed RF reader. open() returning 0
     * counts as a card found; any other return or an exception means polling continues.
     */
    private boolean checkRfCard() {
        try {
            CpuRFCardImpl.getInstance().close();
            if (CpuRFCardImpl.getInstance().open() == 0) {
                notifyRfCardFound();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-1);
        }
        return false;
    }

    public static void setCancelled(boolean cancelled) {
        CardDetector.cancelled = cancelled;
    }

    public static void requestStop() {
        stopRequested = true;
    }

    /**
     * Each notify method reads the listener once into a local and skips the call when none was
     * given. A RemoteException is only printed, so a failed callback never stops the detector.
     */
    public void notifyCanceled() {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onCanceled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyError(int code) {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onError(code);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyIcCardFound() {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onFindICCard();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyMagCardFound(MagCardInfoEntity entity) {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onFindMagCard(entity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyRfCardFound() {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onFindRFCard();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifySwipeFail() {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onSwipeCardFail();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other notify methods, a RemoteException here is also reported as onError(-1).
     */
    public void notifyTimeout() {
        ICheckCardListener listener = this.listener;
        if (listener != null) {
            try {
                listener.onTimeout();
            } catch (RemoteException e) {
                e.printStackTrace();
                notifyError(-1);
            }
        }
    }

    @Override
    public void run() {
        // Deadline in whole seconds: starting at 1000 s with timeout 30 gives 1030, and the strict
        // > below reports the timeout at 1031. A timeout of 0 still times out once the current
        // second passes; only a deadline of zero or below disables it.
        long deadline = System.currentTimeMillis() / 1000L + timeout;
        magCardInfo = new MagCardInfoEntity();
        // One read before the loop whose result is ignored; only reads inside the loop are
        // reported.
        HardwareCommand.readCardInfo(tracks);
        while (!stopRequested) {
            if (isCancelled()) {
                setCancelled(false);
                notifyCanceled();
                break;
            }
            String message;
            // Mag is tried first, so when several readers are enabled a swipe wins over an RF or
            // IC card present in the same pass.
            if (magReade && checkMagCard()) {
                message = "find mag card";
            } else {
                if (rfReade && checkRfCard()) {
                    LogUtil.logInfo("EMVCheckCard", "find rf card");
                    // Returns instead of breaking, so the RF reader opened by checkRfCard is not
                    // closed at the end of run().
                    return;
                }
                if (!icReade || !checkIcCard()) {
                    if (System.currentTimeMillis() / 1000L > deadline && deadline > 0L) {
                        LogUtil.logError("EMVCheckCard", "card read time out");
                        notifyTimeout();
                        break;
                    }
                    // No card yet and time remains: poll again at once. With IC polling disabled
                    // there is no sleep between passes.
                    continue;
                }
                message = "find IC card";
            }
            LogUtil.logInfo("EMVCheckCard", message);
            break;
        }
        // Reached after a mag or IC card, a timeout, a cancel or a stop; closes the RF reader
        // opened during polling.
        try {
            CpuRFCardImpl.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
