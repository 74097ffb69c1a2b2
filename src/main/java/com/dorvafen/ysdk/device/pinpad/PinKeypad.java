/*
 * Maps on-screen keypad positions to PIN digits, optionally in a SecureRandom-shuffled order, and
 * draws one bitmap per key. renderKeyboard calls setupLayout and draws the labels in position
 * order. Position strings typed by the user are translated back through the same layout, so the
 * layout must be set up before translateToBytes, or before encryptPin without plainPin. encryptPin
 * builds a PIN block in the requested format and encrypts it by a path chosen by the business
 * type: DUKPT, a stored triple-DES key, DUKPT over format 4, the hardware online-PIN path, or a
 * hardware or stored key with AES or triple-DES.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;

import app.codec.ByteUtils;
import app.codec.TripleDesUtil;
import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.ui.BitmapsCallback;
import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.R;
import com.dorvafen.ysdk.device.ped.PedKey;
import com.dorvafen.ysdk.device.ped.PedKeyUtil;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;
import com.dorvafen.ysdk.dukpt.DukptServiceImpl;
import com.dorvafen.ysdk.device.CipherUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PinKeypad {
    /**
     * Index is the on-screen position 0..9, and the entry's value is the digit shown there; null
     * until setupLayout runs.
     */
    private List<KeyItem> layout = null;

    static class KeyItem {
        private final String label;
        private final String value;

        public KeyItem(int position, String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return this.value;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Draws the text onto a transparent 150x60 anti-aliased bitmap. The baseline (60 - bottom -
     * top) / 2 centres the text vertically because top is negative; for example top -40 and bottom
     * 10 give 45. The x offset is fixed at 65 rather than centred on the text width.
     */
    private Bitmap drawKeyBitmap(String text, int color, Typeface typeface, boolean lightText) {
        Bitmap createBitmap = Bitmap.createBitmap(150, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawColor(0);
        Paint paint = new Paint(1);
        paint.setTextSize(42.0f);
        // A color of -3 means no configured color: white (-1) when lightText is set, otherwise
        // black (-16777216).
        if (color == -3) {
            color = !lightText ? -16777216 : -1;
        }
        paint.setColor(color);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        canvas.drawText(text, 65.0f, (60 - fontMetricsInt.bottom - fontMetricsInt.top) / 2.0f, paint);
        return createBitmap;
    }

    /**
     * Fisher–Yates shuffle: nextInt(length + 1) lets each slot swap with itself or any earlier
     * slot, so every permutation is equally likely.
     */
    private void shuffle(int[] values) {
        SecureRandom random = new SecureRandom();
        for (int length = values.length - 1; length > 0; length--) {
            swap(values, length, random.nextInt(length + 1));
        }
    }

    private void swap(int[] values, int first, int second) {
        int temp = values[first];
        values[first] = values[second];
        values[second] = temp;
    }

    /**
     * Labels are indexed by digit, not by position, so labels must have 10 entries; for example if
     * position 0 holds digit 7, it shows labels[7].
     */
    public void setupLayout(boolean shuffled, String[] labels) {
        this.layout = new ArrayList<>(10);
        int[] digits = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        if (shuffled) {
            shuffle(digits);
        }
        for (int i = 0; i < 10; i++) {
            this.layout.add(new KeyItem(i, String.valueOf(digits[i]), labels[digits[i]]));
        }
    }

    public byte[] translateToBytes(String keys) {
        StringBuilder sb = new StringBuilder(keys.length());
        for (char key : keys.toCharArray()) {
            // Each character is a position index; a character whose numeric value is outside 0..9
            // makes get throw.
            sb.append(this.layout.get(Character.getNumericValue(key)).getValue());
        }
        return sb.toString().getBytes();
    }

    public byte[] encryptPin(int format, int keyIndex, String pin, byte[] pan, boolean useStoredKey, boolean plainPin) {
        byte[] pinBlock;
        StringBuilder sb = new StringBuilder();
        Logger.infoString("PinKey", "keyIndex: " + keyIndex);
        int length = pin.length();
        if (plainPin) {
            sb.append(pin);
        } else {
            // Map each entered key position to its digit in the current layout
            int pos = 0;
            while (pos < length) {
                int next = pos + 1;
                // Same mapping as translateToBytes: each single character of pin is parsed as a
                // position and replaced by the digit at that position.
                sb.append(this.layout.get(Integer.valueOf(pin.substring(pos, next))
                        .intValue())
                        .getValue());
                pos = next;
            }
        }
        if (format == 0) {
            pinBlock = PinBlockUtils.buildFormat0PinBlock(sb.toString(), new String(pan));
        } else if (format == 1) {
            pinBlock = ByteUtils.hexStringToBytes(PinBlockUtils.buildFormat1PinBlock(sb.toString()));
        } else if (format == 2) {
            pinBlock = ByteUtils.hexStringToBytes(PinBlockUtils.buildFormat2PinBlock(sb.toString()));
        } else if (format != 3) {
            pinBlock = PinBlockUtils.buildFormat0PinBlock(sb.toString(), new String(pan));
        } else {
            pinBlock = ByteUtils.hexStringToBytes(PinBlockUtils.buildFormat3PinBlock(sb.toString(),
                    new String(pan)));
        }
        byte[] encrypted = null;
        // Branch order matters: the extended-type check wins over the business IDs, and only the
        // last branch uses useStoredKey and the AES path for format 99. In the other branches a
        // failure leaves the result null.
        if (BusinessType.isExtendedType()) {
            Bundle dukptCalc = DukptUtils.dukptCalc(
                    new DukptCalcObj(DukptCalcObj.DukptTypeEnum.DUKPT_DES_KEY_PIN,
                            DukptCalcObj.DukptOperEnum.DUKPT_ENCRYPT, DukptCalcObj.DukptAlgEnum.DUKPT_ALG_CBC,
                            ByteUtils.toHexString(pinBlock)));
            if (dukptCalc != null) {
                encrypted = ByteUtils.hexStringToBytes(dukptCalc.getString("dukptData"));
            } else {
                Logger.errorString("PinKey", "pin dukptCalc error");
            }
        } else if (BusinessType.getBusinessId().equals("01000000")) {
            // Stored keys are read at keyIndex - 1, while the hardware key lookups use keyIndex
            // directly.
            PedKey readKey = PedKeyUtil.readKey(keyIndex - 1);
            if (!(readKey == null || readKey.getPinKey() == null)) {
                try {
                    encrypted = TripleDesUtil.tdesEncryptPinBlock(pinBlock,
                            ByteUtils.hexStringToBytes(readKey.getPinKey()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (BusinessType.getBusinessId().equals("08000000")) {
            try {
                int dukptKeyIndex = DukptUtils.getKeyIndex();
                // This branch encrypts its own format 4 block built from the same digits, not the
                // block chosen above.
                byte[] buildFormat4PinBlock = PinBlockUtils.buildFormat4PinBlock(sb.toString());
                encrypted = DukptServiceImpl.getInstance().dukptCompute(dukptKeyIndex, 2, 4096, 0, 0,
                        buildFormat4PinBlock, null);
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("pinblock: ");
                logBuilder.append(ByteUtils.toHexString(encrypted));
                Logger.infoString("PinKey", logBuilder.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (BusinessType.isLegacyType()) {
            Logger.infoString("PinKey", "getOnlinePinSM4");
            // The ASCII bytes of the digits are passed, so their count is the PIN length; only the
            // first 16 bytes of the result are kept.
            byte[] bytes = sb.toString().getBytes();
            byte[] encryptOnlinePin = PinBlockUtils.encryptOnlinePin(bytes, bytes.length,
                    keyIndex, pan);
            encrypted = new byte[16];
            System.arraycopy(encryptOnlinePin, 0, encrypted, 0, encrypted.length);
        } else {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("keyIndex = ");
            logBuilder.append(keyIndex);
            Logger.infoString("PinKey", logBuilder.toString());
            // The hardware key is always fetched first, then replaced by the stored key at
            // keyIndex - 1 when useStoredKey is set.
            byte[] pinKey = PinBlockUtils.newGetKey(keyIndex).c();
            if (useStoredKey) {
                pinKey = PinpadKeyStore.readKey(keyIndex - 1);
            }
            try {
                // Format 99 uses AES-CBC over the format 0 block; every other format uses
                // triple-DES. Any exception returns null.
                if (format == 99) {
                    return CipherUtil.aesCbcEncrypt(pinBlock, null, pinKey);
                }
                return TripleDesUtil.tdesEncryptPinBlock(pinBlock, pinKey);
            } catch (Exception e3) {
                e3.printStackTrace();
                return null;
            }
        }
        return encrypted;
    }

    public void renderKeyboard(PinPadConfig pinPadConfig, BitmapsCallback bitmapsCallback) {
        setupLayout(pinPadConfig.getShuffle(), pinPadConfig.getKeyLabels());
        int[] keyIds = pinPadConfig.getKeyIds();
        Typeface typeface = pinPadConfig.getTypeface();
        Bitmap[] bitmapArr = new Bitmap[10];
        boolean cashRegisterModel = false;
        // The cash-register model switches key labels to white by default and, with keyboard type
        // 1, to black.
        if (pinPadConfig.getGravity() == R.id.mf_cash_register_model) {
            cashRegisterModel = true;
        }
        for (int i = 0; i < 10; i++) {
            KeyItem keyItem = this.layout.get(i);
            // Per-key colors come from keyIds only when it has at least 10 entries; otherwise -3
            // selects the default color.
            int color = (keyIds == null || keyIds.length < 10) ? -3 : keyIds[i];
            if (cashRegisterModel && pinPadConfig.getKeyboardType() == 1) {
                color = -16777216;
            }
            bitmapArr[i] = drawKeyBitmap(keyItem.getLabel(), color, typeface, cashRegisterModel);
        }
        bitmapsCallback.onBitmaps(bitmapArr);
    }
}
