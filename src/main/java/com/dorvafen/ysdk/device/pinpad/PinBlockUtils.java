/*
 * Builds ISO-style PIN blocks in formats 0 to 4 from PIN digits and, for formats 0 and 3, the PAN,
 * and produces a 16-byte PIN block encrypted under a key read from the device hardware. Formats 0
 * and 3 XOR an 8-byte PIN field with an 8-byte PAN field. Formats 1 and 3 draw random padding
 * nibbles from SecureRandom. Format 4 pads with A and random nibbles to a 16-byte block.
 * encryptOnlinePin combines its own 16-byte PIN/PAN layout with a key fetched through newGetKey.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.text.TextUtils;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.cipher.PinCipher;
import com.dorvafen.ysdk.device.HexUtil;

import java.security.SecureRandom;
import java.util.Random;

import dorvafen.hardware.MFGetKey;

public class PinBlockUtils {

    /**
     * Fills a fresh MFGetKey through the hardware device for the given index and returns it; every
     * caller that needs key bytes goes through here.
     */
    public static MFGetKey newGetKey(int keyIndex) {
        MFGetKey mFGetKey = new MFGetKey();
        HardwareCommands.device.getKey(mFGetKey, keyIndex);
        return mFGetKey;
    }

    /**
     * Removes a single trailing F or f pad nibble from the PAN, so the check digit dropped next is
     * the real last digit; only one character is ever removed.
     */
    private static String stripTrailingF(String pan) {
        if (pan.endsWith("F") || pan.endsWith("f")) {
            return pan.substring(0, pan.length() - 1);
        }
        return pan;
    }

    /**
     * Returns null on a null or empty PAN. Example: PIN "1234" and PAN "4111111111111111" give PIN
     * field 041234FFFFFFFFFF and PAN field 0000111111111111, which XOR to 041225EEEEEEEEEE.
     */
    public static byte[] buildFormat0PinBlock(String pin, String pan) {
        String panDigits;
        if (TextUtils.isEmpty(pan)) {
            Logger.errorString("PinEncryptUtils", "Pan is empty, PinBlock is empty");
            return null;
        }
        Logger.infoString("PinEncryptUtils", "PAN length is " + pan.length());
        String stripTrailingF = stripTrailingF(pan);
        StringBuilder sb = new StringBuilder();
        sb.append("0");
        sb.append(Integer.toHexString(pin.length()));
        sb.append(String.format("%-14s", new Object[]{pin}).replace(' ', 'F'));
        String pinField = sb.toString();
        // PAN without its check digit, rightmost 12 digits
        String substring = stripTrailingF.substring(0, stripTrailingF.length() - 1);
        // PANs shorter than 13 digits are left-padded with zeros to 12 digits, so the PAN field is
        // always 16 hex characters (8 bytes).
        if (substring.length() > 12) {
            panDigits = substring.substring(substring.length() - 12);
        } else {
            panDigits = String.format("%12s", new Object[]{substring}).replace(' ', '0');
        }
        String panField = "0000" + panDigits;
        byte[] pinBytes = HexUtil.hexToBytes(pinField);
        byte[] panBytes = HexUtil.hexToBytes(panField);
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) (pinBytes[i] ^ panBytes[i]);
        }
        return result;
    }

    /**
     * Control nibble 1, the PIN length in hex, the PIN, then one random hex nibble per unused
     * position up to 14, upper-cased; no PAN is involved.
     */
    public static String buildFormat1PinBlock(String pin) {
        String block = "1" + Integer.toHexString(pin.length()) + pin;
        Random random = new SecureRandom();
        for (int i = 0; i < 14 - pin.length(); i++) {
            block = block + Integer.toHexString(random.nextInt(16));
        }
        return block.toUpperCase();
    }

    /**
     * Format 2 pads the PIN field with F to 14 nibbles, for example PIN "1234" gives
     * 241234FFFFFFFFFF, and is returned as a hex string.
     */
    public static String buildFormat2PinBlock(String pin) {
        return "2" + Integer.toHexString(pin.length()) + String.format("%-14s", new Object[]{pin}).replace(' ', 'F');
    }

    public static String buildFormat3PinBlock(String pin, String pan) {
        String panDigits;
        String pinField = "3" + Integer.toHexString(pin.length()) + pin;
        Random random = new SecureRandom();
        // Fill with random nibbles in the range A..F
        for (int i = 0; i < 14 - pin.length(); i++) {
            pinField = pinField + Integer.toHexString(random.nextInt(6) + 10);
        }
        // The last PAN character is always treated as the check digit here; unlike format 0, no
        // trailing F is stripped first.
        String substring = pan.substring(0, pan.length() - 1);
        if (substring.length() > 12) {
            panDigits = substring.substring(substring.length() - 12);
        } else {
            panDigits = String.format("%12s", new Object[]{substring}).replace(' ', '0');
        }
        String panField = "0000" + panDigits;
        byte[] pinBytes = HexUtil.hexToBytes(pinField);
        byte[] panBytes = HexUtil.hexToBytes(panField);
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) (pinBytes[i] ^ panBytes[i]);
        }
        return HexUtil.bytesToHex(result);
    }

    /**
     * A 16-nibble control/PIN field padded with A, followed by 16 random nibbles, gives 32 hex
     * characters, i.e. a 16-byte block.
     */
    public static byte[] buildFormat4PinBlock(String pin) {
        String block = "4" + Integer.toHexString(pin.length()) + String.format("%-14s", new Object[]{pin}).replace(' ', 'A');
        Random random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            block = block + Integer.toHexString(random.nextInt(16));
        }
        return ByteUtils.hexStringToBytes(block);
    }

    public static byte[] encryptOnlinePin(byte[] pin, int pinLength, int keyIndex, byte[] pan) {
        String tag = "PinEncryptUtils";
        byte[] panBlock = new byte[16];
        BytesUtil.logHex(tag, "pan:", pan);
        if (pan.length > 0) {
            String panString = new String(pan);
            // Takes the 12 characters that precede the last one and prefixes 20 zeros, giving 32
            // hex characters (16 bytes); the PAN must therefore be at least 13 characters long or
            // substring throws.
            panBlock = ByteUtils.hexStringToBytes("00000000000000000000" + panString.substring((panString.length() - 12) - 1, panString.length() - 1));
        }
        BytesUtil.logHex(tag, "panBlock data:", panBlock);
        StringBuilder sb = new StringBuilder();
        // Two decimal digits of length followed by the PIN, for example length 4 and PIN "1234"
        // give 041234, then F-padded to 32 hex characters.
        sb.append(String.format("%02d%s", new Object[]{Integer.valueOf(pinLength), new String(pin)}));
        String pinField = sb.toString();
        // Pad to a 16-byte block
        while (pinField.length() < 32) {
            StringBuilder padded = new StringBuilder();
            padded.append(pinField);
            padded.append("F");
            pinField = padded.toString();
        }
        byte[] pinBlock = ByteUtils.hexStringToBytes(pinField);
        // With an empty PAN the PIN field is used as is, without the XOR.
        if (pan.length > 0) {
            for (int i = 0; i < 16; i++) {
                pinBlock[i] = (byte) (pinBlock[i] ^ panBlock[i]);
            }
        }
        // The 16-byte block is processed by PinCipher.decryptOneKey, keyed by the hex of the
        // hardware key's c() bytes for keyIndex.
        return new PinCipher(ByteUtils.toHexString(newGetKey(keyIndex).c())).decryptOneKey(pinBlock);
    }
}
