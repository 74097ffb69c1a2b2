/*
 * Runs a background thread that polls one card reader slot until a card is found, the timeout
 * passes or the search is stopped, then reports to an OnSearchIccCardListener. For slot 7 each
 * poll tries, in order, a CPU-card open, the other requested contactless types and then FeliCa,
 * and puts the type, number and slot into a Bundle. For slots 1 to 3 it polls the contact reader
 * status instead. notifyResult closes the contactless readers for the requested types before
 * calling the listener. cancel sets the stop flag, which the loop checks before each poll.
 */
package com.dorvafen.ysdk.icc;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.NfcUtil;

import java.util.List;

public class CardSearchThread extends Thread {
    private final String tag = CardSearchThread.class.getName();
    private OnSearchIccCardListener listener;
    /**
     * Timeout in seconds; zero or a negative value means the loop never ends on time.
     */
    private int timeout = 0;
    private boolean stop = false;
    private byte slotNo = 0;

    private String cardType = "";
    private String cardNumber = "";
    /**
     * Receives the UID bytes written by rfidGetUid and rfidReadUid; the hex card number is built
     * from it.
     */
    private byte[] cardIdBuffer = new byte[16];
    /**
     * Kept by reference, not copied, so it is the caller's list of requested types.
     */
    private List<String> cardTypes;

    public CardSearchThread() {}

    public CardSearchThread(OnSearchIccCardListener listener, int timeout, byte slotNo, List<String> cardTypes) {
        this.listener = listener;
        this.timeout = timeout;
        this.slotNo = slotNo;
        this.cardTypes = cardTypes;
        this.stop = false;
    }

    /**
     * Does work only for slot 7, and closes only the readers whose type was requested; the CPUCARD
     * branch just logs.
     */
    private void closeReaders() {
        if (slotNo == 7) { //RF
            if (cardTypes.contains("")) {
                Logger.debugLong("IccSearchCard", ">>>rfid_mfcl_close");
                HardwareCommands.rfidMfclClose();
            }

            if (cardTypes.contains("FELICA")) {
                Logger.debugLong("IccSearchCard", ">>>rfid_felica_close");
                HardwareCommands.rfidFelicaClose();
            }

            if (cardTypes.contains("CPUCARD")) {
                Logger.debugLong("IccSearchCard", ">>>rf_card_close");
            }

            if (cardTypes.contains("")) {
                Logger.debugLong("IccSearchCard", ">>>m0_ev1_close");
                HardwareCommands.closeM0Ev1();
            }

            if (cardTypes.contains("")) {
                Logger.debugLong("IccSearchCard", ">>>m0c_card_close");
                HardwareCommands.closeM0C();
            }
        }
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Does nothing without a listener, including leaving the readers open. A null bundle is
     * replaced by an empty one so the listener never gets null, and listener exceptions are caught
     * so the thread still ends normally.
     */
    public void notifyResult(int value, Bundle data) {
        if (listener != null) {
            Log.i(tag, "onSearchResult: " + value);

            closeReaders();
            if(null == data) data = new Bundle();
            try {
                listener.onSearchResult(value, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stop flag makes run leave its loop at the next check without calling notifyResult, so a
     * cancelled search reports nothing to the listener.
     */
    @SuppressLint("LongLogTag")
    public void cancel() {
        Log.i("IccSearchCard stopSearch", String.valueOf(slotNo));
        stop = true;
        if (slotNo == 7) {
            if (cardTypes.contains("")) {
                HardwareCommands.rfidMfclClose();
            }            
        }
        interrupt();
    }

    @Override
    @SuppressLint("LongLogTag")
    public void run() {

        int value = 0;
        cancelRequested = false;
        boolean exists = false;
        // Absolute deadline; for example a timeout of 30 gives now plus 30000 ms.
        long timeout_millis = System.currentTimeMillis() + this.timeout * 1000;

        Bundle bundle = new Bundle();

        int main_index = 0;
        Logger.infoString(tag, "mCardTypes:" + cardTypes.toString());
        while (!this.stop) {
            // A cancel request ends the loop silently and is cleared for the next run; only the
            // deadline path reports -3.
            if ((cancelRequested == true) || (timeout > 0 && System.currentTimeMillis() > timeout_millis)) {
                if (cancelRequested == true) {
                    Log.i(tag, "user cancel");
                    cancelRequested = false;
                } else {
                    Log.i(tag, "time out");
                    notifyResult(-3, null);
                }
                break;
            }
            // Short pause between polls so the loop does not spin on the hardware.
            SystemClock.sleep(10);
            if (slotNo == 7) { //RFID
                // The hardware polling below runs only when NFC is off or the OS is older than
                // Android Q; otherwise the search ends at once with -24001 and an empty bundle.
                if (!NfcUtil.isNfcEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    int rf_card_open = 0;
                    cardType = "unknown";

                    if(cardTypes.contains("CPUCARD")){
                        // The readers are closed and given 10 ms before reopening, so each poll
                        // starts a fresh detection.
                        HardwareCommands.rfidMfclClose();
                        HardwareCommands.closeRfCardWithTiming();
                        SystemClock.sleep(10);
                        rf_card_open = HardwareCommands.openRfCard();
                        Logger.debugLong(tag, (rf_card_open) + "");

                        // A card has to be seen on three consecutive polls before it is accepted
                        if (rf_card_open == 1 || rf_card_open == 2) {
                            // Tracing it: results 1 or 2 on the first and second polls wait 100 ms
                            // and poll again; the third poll gets past this check. Any other
                            // result resets the count to zero.
                            main_index++;
                            if (main_index < 3) {
                                BytesUtil.sleepMillis(100);
                                continue;
                            }
                        } else {
                            main_index = 0;
                        }

                        // Only result 1 is taken as a CPU card. Result 2 leaves exists false and
                        // skips the other probes, which need a result of 0, so it ends the search
                        // with -10108 below.
                        if (rf_card_open == 1) {
                            int get_uid_length = HardwareCommands.rfidGetUid(cardIdBuffer);
                        if (get_uid_length > 0) {
                            cardNumber = BytesUtil.bytesToHexString(cardIdBuffer, get_uid_length * 2, 1);
                            Logger.errorString("","ICC getRF = true, cardNo " + cardNumber );
                        } else {
                            Logger.errorString("","ICC getRF = rfid_mfcl_check null ");
                        }
                            cardType = "CPUCARD";
                            exists = true;
                        }
                    }

                    // When CPUCARD was not requested, rf_card_open stays 0, so these probes run on
                    // every poll.
                    if (rf_card_open == 0 && (cardTypes.contains("") || cardTypes.contains("") || cardTypes.contains(""))) {

                        // If this open succeeds, each requested type is checked with its own
                        // predicate. A later match overwrites the type and number set by an
                        // earlier one, and the reader is closed afterwards. If it fails, the
                        // fallbacks below stop at the first success because each checks !exists.
                        boolean ret = HardwareCommands.openM0Ev1();
                        if (ret) {
                            if (cardTypes.contains("")) {
                                if (HardwareCommands.isM1Card()) {
                                    cardType = "";
                                    int typeid = HardwareCommands.rfidGetUid(cardIdBuffer);
                                    cardNumber = BytesUtil.bytesToHexString(cardIdBuffer, typeid * 2, 1);
                                    exists = true;
                                }
                            }

                            if (cardTypes.contains("")) {
                                if (HardwareCommands.isM0Ev1Card()) {
                                    cardType = "";
                                    int typeid = HardwareCommands.rfidGetUid(cardIdBuffer);
                                    cardNumber = BytesUtil.bytesToHexString(cardIdBuffer, typeid * 2, 1);
                                    exists = true;
                                    
                                }
                            }

                            if (cardTypes.contains("")) {
                                if (HardwareCommands.isM0ExclusiveCard()) {
                                    cardType = "";
                                    int typeid = HardwareCommands.rfidGetUid(cardIdBuffer);
                                    cardNumber = BytesUtil.bytesToHexString(cardIdBuffer, typeid * 2, 1);
                                    exists = true;
                                }
                            }
                            HardwareCommands.closeM0Ev1();
                        } else {
                            if ((!exists) && cardTypes.contains("")) {
                                int ret_uid = HardwareCommands.rfidReadUid(cardIdBuffer);
                                if (ret_uid > 0) {
                                    cardType = "";
                                    cardNumber = BytesUtil.bytesToHexString(cardIdBuffer, ret_uid * 2, 1);
                                    exists = true;
                                }
                            }

                            if ((!exists) && cardTypes.contains("")) {
                                boolean bResult = HardwareCommands.openM0Ev1();
                                Log.i("",bResult + "");
                                if (bResult) {
                                    cardType = "";
                                    exists = true;
                                }
                            }

                            if ((!exists) && cardTypes.contains("")) {
                                boolean m0CInfo = HardwareCommands.openM0C();
                                Log.i("",m0CInfo + "");
                                if (m0CInfo) {
                                    cardType = "";
                                    exists = true;
                                }
                            }
                        }
                    }

                    // The Mifare reader is opened and closed once before FeliCa is opened; a
                    // status of 0 means FeliCa opened.
                    if (rf_card_open == 0 && !exists && cardTypes.contains("FELICA")) {
                        HardwareCommands.rfidMfclClose();
                        HardwareCommands.rfidMfclOpen();
                        HardwareCommands.rfidMfclClose();

                        HardwareCommands.rfidFelicaClose();
                        iccStatus = HardwareCommands.rfidFelicaOpen();
                        if (iccStatus == 0){
                            Logger.errorString("","");
                            byte[] buffer = new byte[6];
                            buffer = HardwareCommands.rfidFelicaExchange(buffer, 6);
                            // A reply of at least 10 bytes counts as a card. Its bytes 2 to 9 are
                            // copied to offset 2 of a 16-byte command, which is sent, and the
                            // reply to that command is ignored.
                            if (buffer != null && buffer.length >= 10) {
                                byte[] system = new byte[16];
                                BytesUtil.copyBytesAt(system, 2, buffer, 2, 8);
                                BytesUtil.copyBytesAt(system, 10, system, 10, 6);
                                HardwareCommands.rfidFelicaExchange(system, 16);
                                cardType = "FELICA";
                                exists = true;
                            }
                        }

                    }
                    Log.i(tag, exists + "");
                    // On a match the bundle is filled and control falls through to report value 0;
                    // with no match, polling continues unless the CPU probe returned 2.
                    if (exists) {
                        bundle.putString("CardType", cardType);
                        bundle.putString("", cardNumber);
                        bundle.putInt("CardOther", (int) slotNo);
                    } else {
                        if (rf_card_open == 2){
                            notifyResult(-10108, bundle);
                            break;
                        }
                        continue;
                    }
                } else {
                    value = -24001;
                }
                notifyResult(value, bundle);
                break;
            } else if (slotNo == 1 || slotNo == 2 || slotNo == 3){ //IC
                // Slots 1, 2 and 3 all read status index 0, and a hit is always reported with
                // CardOther 1, whatever the slot.
                iccStatus = HardwareCommands.getReadStatus(0);
                if (1 == iccStatus) {
                    Logger.errorString(tag,"");
                    bundle.putString("CardType", "CPUCARD");
                    bundle.putInt("CardOther",1);
                    notifyResult(value, bundle);
                    break;
                }
            }
        }
    }

    /**
     * Static, so it is shared by every search thread; run clears it at start and again after
     * acting on it.
     */
    private static volatile boolean cancelRequested = false;

    /**
     * Holds the last FeliCa open result or contact reader status.
     */
    private int iccStatus = 0;
}
