/*
 * Drives the PIN pad's online-PIN and clear-text entry end to end under Robolectric. Each test
 * starts an input on the PinPad from PinpadTestBase, takes the dialog it shows, clicks its key
 * views and reads what the listener wrote into events. The order is start, dialog(), press(), then
 * last() or events, because the dialog and the listener callbacks only appear once the main looper
 * is idled. Overlay drawing is allowed before each test and any open input is cancelled after it,
 * so a pending input from one test cannot make the next start return -7999.
 */
package com.dorvafen.ysdk.device.pinpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.dorvafen.pinpad.ParcelableData;
import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.yapi.device.pinpad.OnPinPadInputListener;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.ysdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Online PIN and clear-digit entry through the PIN pad dialog, as a user types on it. */
public class PinEntryTest extends PinpadTestBase {
    /**
     * View ids of the digit keys indexed by digit, so DIGIT[n] is the key for n; this mapping only
     * holds with the fixed layout from fixedKeys().
     */
    static final int[] DIGIT = {R.id.bank_card_safe_keyboard_zero_iv, R.id.bank_card_safe_keyboard_one_iv,
            R.id.bank_card_safe_keyboard_two_iv, R.id.bank_card_safe_keyboard_three_iv, R.id.bank_card_safe_keyboard_four_iv,
            R.id.bank_card_safe_keyboard_five_iv, R.id.bank_card_safe_keyboard_six_iv, R.id.bank_card_safe_keyboard_seven_iv,
            R.id.bank_card_safe_keyboard_eight_iv, R.id.bank_card_safe_keyboard_nine_iv};
    static final int CONFIRM = R.id.bank_card_safe_keyboard_confirm_view;
    static final int DELETE = R.id.bank_card_safe_keyboard_delete_view;
    static final byte[] PAN = "6225881234567890".getBytes();
    /** 0000 and the 12 rightmost PAN digits without the check digit. */
    static final byte[] PAN_FIELD = h("0000588123456789");
    /**
     * Callback trace in arrival order; tests compare either the whole list or only its last entry.
     */
    final List<String> events = new ArrayList<>();
    final OnPinPadInputListener listener = new OnPinPadInputListener.Stub() {
        @Override
        public void onSendKey(byte keyCode) {
            // Masking gives the unsigned value, so a key byte 0xA2 is recorded as "key 162" rather
            // than "key -94".
            events.add("key " + (keyCode & 0xFF));
        }

        @Override
        public void onInputResult(int retCode, byte[] data, String ksn) {
            // Null data prints as "null", which is how the timeout test matches "result -3 null
            // null".
            events.add("result " + retCode + " " + (data == null ? null : x(data)) + " " + ksn);
        }
    };

    @Before
    public void allowOverlay() {
        // With overlay drawing refused, initPinPad, inputOnlinePin and inputText all return -7000,
        // as the permission test shows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void endInput() throws Exception {
        // Closes an input a test left open, such as the accepted start in the permission test;
        // without it the next start would find the pad busy.
        pinPad().cancelInput();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // The dialog is shown through the main looper, so it exists only after idling.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    static void press(Dialog d, int... ids) {
        for (int id : ids) {
            // performClick returns true only when a click listener handled the click, so a key the
            // dialog does not wire fails here.
            assertTrue(d.findViewById(id).performClick());
        }
        // Listener results are delivered on the looper, so events is read only after this idle.
        idle();
    }

    static Bundle fixedKeys() {
        Bundle b = new Bundle();
        // Turns off the random key layout so that DIGIT[n] enters digit n, which every expected
        // PIN and text below depends on.
        b.putBoolean("common_is_random", false);
        return b;
    }

    String last() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Test
    public void onlinePinGivesTheDukptPinBlockAndKsn() throws Exception {
        PinPad pp = pinPad();
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(x(IPEK), KSN, DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_15)));
        // the DUKPT index is the master key id; wKeyId 0 is ISO format 0
        assertEquals(0, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
        assertTrue(pp.isInputting());
        // The typed digits are 1, 2, 3, 9, then delete removes the 9 and 4 is added, so the PIN is
        // 1234.
        press(dialog(), DIGIT[1], DIGIT[2], DIGIT[3], DIGIT[9], DELETE, DIGIT[4], CONFIRM);
        // Format 0 block for PIN 1234: "04", the digits and F padding give 041234FFFFFFFFFF. The
        // test expects that block XORed with PAN_FIELD and encrypted under IPEK.
        String block = x(enc(IPEK, xor(h("041234FFFFFFFFFF"), PAN_FIELD)));
        assertEquals("result 0 " + block + " " + KSN, last());
        assertFalse(pp.isInputting());
        // the dialog's result keeps its KSN (the name) through a parcel
        ParcelableData result = new ParcelableData();
        result.setName(KSN);
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The parcel has to be rewound to position 0 before reading, or createFromParcel would
        // start after the written data.
        parcel.setDataPosition(0);
        assertEquals(KSN, ParcelableData.CREATOR.createFromParcel(parcel).getName());
        parcel.recycle();
    }

    @Test
    public void onlinePinUnderTheMkSkPinKey() throws Exception {
        PinPad pp = pinPad();
        byte[] pinKey = h("1122334455667788AABBCCDDEEFF0011");
        assertEquals(0, pp.loadPlainMKey(16, VECTOR_KEY, 16, false));
        assertEquals(0, pp.loadPlainWKey(16, 0, pinKey, 16));
        // Switches the engine's business so the PIN block comes from the MK/SK PIN work key of
        // slot 16 (type 0) rather than DUKPT.
        assertEquals(0, engine.login(new Bundle(), "00000000"));
        try {
            assertEquals(0, pp.inputOnlinePin(fixedKeys(), PAN, 16, 0, listener));
            press(dialog(), DIGIT[8], DIGIT[0], DIGIT[0], DIGIT[8], CONFIRM);
        } finally {
            // Restored in finally so a failed assertion does not leave the engine logged in under
            // the other business.
            engine.login(new Bundle(), "09000000");
        }
        String result = last();
        assertTrue(result, result.startsWith("result 0 "));
        // "result 0 " is 9 characters, so characters 9 to 25 are the 8-byte block in hex.
        // Decrypting it and removing the PAN field must give PIN 8008 in format 0.
        assertEquals("048008FFFFFFFFFF", x(xor(dec(pinKey, h(result.substring(9, 25))), PAN_FIELD)));
    }

    @Test
    public void onlinePinCancelledByKeyOrCallerAndTimedOut() throws Exception {
        PinPad pp = pinPad();
        assertEquals(0, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
        // The back key ends the input with key event 0xA2 and no result event.
        press(dialog(), DIGIT[1], R.id.rl_back);
        assertEquals("key " + 0xA2, last());
        assertFalse(pp.isInputting());
        events.clear();
        assertEquals(0, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
        dialog();
        assertTrue(pp.cancelInput());
        idle();
        // Cancelling from the caller reports the same single 0xA2 key event as the back key.
        assertEquals("[key " + 0xA2 + "]", events.toString());
        // the timeout is in seconds
        events.clear();
        pp.setTimeOut(2);
        try {
            assertEquals(0, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
            dialog();
            // 1.5 s is below the 2 s timeout, so nothing may have been reported yet; another 0.6 s
            // takes it past 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals("[]", events.toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals("[result -3 null null]", events.toString());
            assertFalse(pp.isInputting());
        } finally {
            // A timeout of 0 is put back in finally so later inputs in this class are not cut
            // short.
            pp.setTimeOut(0);
        }
    }

    @Test
    public void onlinePinChecksPermissionArgumentsAndABusyPad() throws Exception {
        PinPad pp = pinPad();
        // A null listener and a format of 100 are rejected with -2, and a null PAN with -7019.
        assertEquals(-2, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, null));
        assertEquals(-2, pp.inputOnlinePin(fixedKeys(), PAN, 15, 100, listener));
        assertEquals(-7019, pp.inputOnlinePin(fixedKeys(), null, 15, 0, listener));
        assertEquals(0, pp.initPinPad(0));
        // initPinPad accepts 0 and refuses 2 with -7043.
        assertEquals(-7043, pp.initPinPad(2));
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(-7000, pp.initPinPad(0));
        assertEquals(-7000, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
        assertEquals(-7000, pp.inputText(fixedKeys(), listener, 0));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(0, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
        // A second start while the first dialog is still open is refused with -7999, and none of
        // the refused calls reach the listener.
        assertEquals(-7999, pp.inputOnlinePin(fixedKeys(), PAN, 15, 0, listener));
        assertEquals("[]", events.toString());
    }

    @Test
    public void inputTextGivesTheClearDigits() throws Exception {
        PinPad pp = pinPad();
        // inputText refuses mode 2 with -1; modes 0 and 1 are accepted here.
        assertEquals(-1, pp.inputText(fixedKeys(), listener, 2));
        assertEquals(0, pp.inputText(fixedKeys(), listener, 0));
        press(dialog(), DIGIT[7], DIGIT[0], DIGIT[5], DELETE, DIGIT[3], CONFIRM);
        // Digits 7, 0, 5, delete, 3 leave "703". inputText returns these as ASCII bytes and gives
        // no KSN.
        assertEquals("result 0 " + x("703".getBytes()) + " null", last());
    }

    @Test
    public void everyDialogLayoutTakesDigits() throws Exception {
        PinPad pp = pinPad();
        // Checks the eight layout ids 0 to 7 in one test. Each run is closed by CONFIRM before the
        // next start, so the pad is never busy.
        for (int layout = 0; layout < 8; layout++) {
            Bundle b = fixedKeys();
            b.putInt("common_layout_id", layout);
            assertEquals(0, pp.inputText(b, listener, 1));
            press(dialog(), DIGIT[layout], CONFIRM);
            assertEquals("layout " + layout, "result 0 " + x(String.valueOf(layout).getBytes()) + " null", last());
        }
    }
}
