/*
 * Implements the IccCardReader binder interface with one shared instance per reader group: slot 7
 * contactless, slot 1 contact, slots 4 to 6 PSAM. searchCard filters the requested types, cancels
 * any earlier search and starts a CardSearchThread. The thread is stored in a static field, one
 * for slot 7 and one for all other slots, which getCardType and stopSearch then use. isCardExists
 * probes the hardware on the caller's thread and always closes the contactless readers afterwards.
 */
package com.dorvafen.ysdk.icc;

import android.os.Bundle;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;

import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.icc.OnSearchIccCardListener;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.emv.EmvProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IccCardReaderService extends IccCardReader.Stub {

    private static IccCardReaderService iccReader;
    private static IccCardReaderService psamReader;
    private static IccCardReaderService rfReader;

    private byte[] cardUid = new byte[32];
    private int slotNo;
    /**
     * Static, so a new search from any instance replaces the one kept here.
     */
    private static CardSearchThread piccSearchThread;
    private static CardSearchThread iccSearchThread;
    private List<String> cardTypes = new ArrayList();
    /**
     * Requested types not in this array are dropped by searchCard.
     */
    public String[] allowedCardTypes = new String[]{"", "", "", "", ""};
    /**
     * Slots 4, 5 and 6 share one instance, and each call overwrites its slotNo, so the latest call
     * decides which slot that instance serves. Any other slot returns null.
     */
    public static synchronized IccCardReaderService getInstance(int slotNo) {
        IccCardReaderService cer = null;
        Logger.debugLong("IccCardReaderService", "***slotNo*** 7==RF 1==IC, current: " + slotNo);
        switch (slotNo) {
            case 7:
                if (rfReader == null) {
                    rfReader = new IccCardReaderService();
                }
                cer = rfReader;
                break;
            case 1:
                if (iccReader == null) {
                    iccReader = new IccCardReaderService();
                }
                cer = iccReader;
                break;
            case 4:
            case 5:
            case 6:
                if (psamReader == null) {
                    psamReader = new IccCardReaderService();
                }
                cer = psamReader;
                break;
            default:
                break;
        }
        if (cer != null) {
            cer.slotNo = slotNo;
        }
        return cer;
    }

    /**
     * Returns the last type the current search thread recorded, which is "unknown" while a slot 7
     * search has found nothing; null if no search was started for this side.
     */
    public String getCardType() {
        if (slotNo == 7) {
            if (piccSearchThread != null) {
                return piccSearchThread.getCardType();
            }
        } else {
            if (iccSearchThread != null) {
                return iccSearchThread.getCardType();
            }
        }

        return null;
    }

    public int getSlotNo() {
        return slotNo;
    }

    @Override
    public boolean isCardExists() {
        boolean cardExists = false;

        try {
            Logger.debugLong("IccCardReaderService", "==========isCardExists=====" + Thread.currentThread().getId() + " , " + Thread.currentThread().getName());
            Logger.infoString("IccCardReaderService", "isCardExists mSlotNo: " + slotNo);

            // For slot 7 the probes run in order (CPU card, Mifare open with a UID read, FeliCa)
            // and stop at the first success. The detected type is appended to the slot 7
            // instance's list without clearing it.
            switch (slotNo) {
                case 7:
                    HardwareCommands.closeRfCardWithTiming();
                    int rf_card_open = HardwareCommands.openRfCard();
                    Logger.debugLong("IccCardReaderService", "isCardExists rf_card_open = " + rf_card_open);
                    if (1 == rf_card_open || 2 == rf_card_open) {
                        cardExists = true;
                        rfReader.cardTypes.add("CPUCARD");
                        break;
                    }

                    HardwareCommands.rfidMfclClose();
                    int get_m1 = HardwareCommands.rfidMfclOpen();
                    Logger.debugLong("IccCardReaderService", "get M1 = " + get_m1);
                    if (0 == get_m1) {
                        if (HardwareCommands.rfidReadUid(cardUid) > 0) {
                            cardExists = true;
                            rfReader.cardTypes.add("");
                            break;
                        }
                    }

                    HardwareCommands.rfidFelicaClose();
                    int get_felica = HardwareCommands.rfidFelicaOpen();
                    if (0 == get_felica) {
                        byte[] buffer = new byte[6];
                        buffer = HardwareCommands.rfidFelicaExchange(buffer, 6);
                        if (buffer != null && buffer.length >= 10) {
                            byte[] system = new byte[16];
                            BytesUtil.copyBytesAt(system, 2, buffer, 2, 8);
                            BytesUtil.copyBytesAt(system, 10, system, 10, 6);
                            HardwareCommands.rfidFelicaExchange(system, 16);
                            rfReader.cardTypes.add("FELICA");
                            cardExists = true;
                        }
                    }
                    break;
                case 1:
                    int get_iccStatus = HardwareCommands.getReadStatus(0);
                    if (1 == get_iccStatus) {
                        cardExists = true;
                    }
                    Logger.debugLong("IccCardReaderService", "get IC = " + cardExists);
                    break;
                case 4:
                    Logger.debugLong("IccCardReaderService", "isCardExists PSAMSlOT1 not support");
                    break;
                case 5:
                    Logger.debugLong("IccCardReaderService", "isCardExists PSAMSlOT2 not support");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        } finally {
            // Runs for every slot, so even a contact check closes the contactless readers.
            HardwareCommands.closeRfCardWithTiming();
            HardwareCommands.rfidMfclClose();
            HardwareCommands.rfidFelicaClose();
        }
        return cardExists;
    }

    @Override
    public int readChipReader() {
        Logger.warnString("IccSearchCard", "readChipReader...");

        // Until EmvProcess reports done, this returns 0 without touching the contact reader.
        if (!EmvProcess.isPbocDone()) return 0;
        return HardwareCommands.powerOffIcc(0);
    }

    @Override
    public int readContactlessReader() {
        if (!EmvProcess.isPbocDone()) return 0;
        return HardwareCommands.close_rf_card();
    }

    @Override
    public synchronized int searchCard(OnSearchIccCardListener listener, int timeout, String[] cardTypes) {
        // Returns -2 for a null type array, a null listener or, below, when no usable type
        // remains; 0 means a search thread was started.
        if (cardTypes == null) {
            return -2;
        }
        if (listener == null) {
            Logger.errorString("searchCard", "listener null");
            return -2;
        }

        if (timeout < 0) {
            timeout = 0;
        }

        // The same list object is handed to the new thread, so it is cleared and refilled in
        // place.
        this.cardTypes.clear();

        for (int i = 0; i < cardTypes.length; i++) {
            if (Arrays.asList(this.allowedCardTypes).contains(cardTypes[i])) {
                this.cardTypes.add(cardTypes[i]);
            }
        }

        if (slotNo == 7) {
            if (this.cardTypes.size() <= 0) {
                return -2;
            }

            // Runs at most once, because the field is set to null after cancelling; the old thread
            // is not waited for.
            while (piccSearchThread != null) {
                piccSearchThread.cancel();
                piccSearchThread = null;
            }

            Logger.debugLong("piccSearchThread", "start");
            piccSearchThread = new CardSearchThread(listener, timeout, (byte) this.slotNo, this.cardTypes);
            piccSearchThread.start();
        } else {
            // CPUCARD and PSAM are taken from the raw request, not from allowedCardTypes, so
            // contact and PSAM slots can search even when the filter above kept nothing.
            if (slotNo == 1 || slotNo == 2 || slotNo == 3) {
                if (Arrays.asList(cardTypes).contains("CPUCARD")) {
                    this.cardTypes.add("CPUCARD");
                }
            } else if (slotNo == 4 || slotNo == 5 || slotNo == 6) {
                if (Arrays.asList(cardTypes).contains("PSAM")) {
                    this.cardTypes.add("PSAM");
                }
            }

            if (this.cardTypes.size() <= 0) {
                return -2;
            }

            while (iccSearchThread != null) {
                iccSearchThread.cancel();
                iccSearchThread = null;
            }

            iccSearchThread = new CardSearchThread(listener, timeout, (byte) this.slotNo, this.cardTypes);
            iccSearchThread.start();
        }
        return 0;
    }

    @Override
    public boolean setupReaderConfig(Bundle bundle) {
        if (bundle == null)
            return false;
        Logger.printBundle(bundle);
        return true;
    }

    /**
     * Only slots 7 and 1 are handled, so a search on a PSAM slot is not stopped here. The thread
     * field is not cleared, so getCardType still reads from the stopped thread.
     */
    @Override
    public void stopSearch() {
        Logger.debugLong("IccSearchCard", "stopSearch1111..." + slotNo);
        if (slotNo == 7) {
            if (piccSearchThread != null) {
                Logger.debugLong("IccSearchCard", "stopSearch22");
                piccSearchThread.cancel();
            } else {
                Logger.debugLong("IccSearchCard", "piccSearchThread is null");
            }
        }

        if (slotNo == 1) {
            if (iccSearchThread != null) {
                Logger.debugLong("IccSearchCard", "stopSearch33");
                iccSearchThread.cancel();
            } else {
                Logger.debugLong("IccSearchCard", "iccSearchThread is null");
            }
        }
    }
}
