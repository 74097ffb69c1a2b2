/*
 * Gathers the small buffer, text, timing and device helpers that the device code calls under
 * C-style names: copies clamped to array sizes, unsigned comparison, fills, BCD and hex text, GBK
 * and zero-terminated strings. It also has thin passes to HardwareCommands.device for TLV commands
 * and PIN keys. The methods keep no state; the GBK charset is the only cached object.
 */
package app.codec;

import android.content.Context;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.ByteUtil;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.StringPadUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import dorvafen.hardware.MFGetKey;

/**
 * C-style byte buffer helpers (memcpy, memset, memcmp, sprintf) shared by the device code.
 * Lengths are always the last int argument; destinations come first.
 */
public class BytesUtil {

    /**
     * Looked up once at class load and reused by the three GBK conversions.
     */
    private static final Charset GBK = Charset.forName("GBK");

    public static int bytesToIntLittleEndian(byte[] buffer, int offset) {
        return HardwareCommands.readIntLe(buffer, offset);
    }

    /** Returns the offset just past the four written bytes. */
    public static int intToBytesLittleEndian(int value, byte[] buffer, int offset) {
        return HardwareCommands.writeIntLe(value, buffer, offset);
    }

    public static int bytesToIntBigEndian(byte[] buffer, int offset, int length) {
        // Copies length bytes from offset first, so ByteUtil sees only that slice.
        return ByteUtil.bytesToInt(HexUtil.copyBytes(buffer, offset, length));
    }

    public static int bytesToIntBigEndianAt(byte[] buffer, int offset) {
        return bytesToIntBigEndian(buffer, offset, 4);
    }

    /** Two bytes, big-endian. */
    public static byte[] shortToBytes(int value) {
        // Bits above 16 are dropped: 0x1234 gives 12 34, and 0x12345 gives 23 45.
        return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    public static int copyBytesAt(byte[] dst, int dstOffset, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
        // Returns the count so callers can advance a write offset. A bad range or a null array
        // throws from System.arraycopy.
        return length;
    }

    public static void copyInto(byte[] dst, int dstOffset, byte[] src, int srcOffset, int length) {
        copyBytesAt(dst, dstOffset, src, srcOffset, length);
    }

    /** Copies at most length bytes, no more than the shorter array holds; a null source copies nothing. */
    public static void copyPrefix(byte[] dst, byte[] src, int length) {
        if (dst == null || src == null) {
            return;
        }
        // The smallest of the three wins: dst 8, src 4 and length 6 copy 4 bytes. A negative
        // length still reaches arraycopy and throws.
        System.arraycopy(src, 0, dst, 0, Math.min(length, Math.min(dst.length, src.length)));
    }

    public static void copyAll(byte[] dst, byte[] src) {
        if (src != null) {
            copyPrefix(dst, src, src.length);
        }
    }

    public static void copyAllLogged(byte[] dst, byte[] src, String name) {
        // Logs the whole source in hex before the clamped copy.
        Logger.debugLong("BytesUtil", name + ": " + ByteUtils.toHexString(src));
        copyAll(dst, src);
    }

    public static void memcpy(byte[] dst, byte[] src, int length) {
        copyPrefix(dst, src, length);
    }

    /** length == -1 copies to the end; out-of-range requests give null. */
    public static byte[] copyRange(byte[] src, int offset, int length) {
        return HexUtil.copyRange(src, offset, length);
    }

    public static byte[] copyFrom(byte[] src, int offset) {
        return HexUtil.copyRange(src, offset, -1);
    }

    /** memcmp: 0 when the first length bytes are equal. */
    public static int comparePrefix(byte[] a, byte[] b, int length) {
        for (int i = 0; i < length; i++) {
            // Bytes compare unsigned: 0x80 against 0x7F gives +1 rather than a negative value.
            // Both arrays need at least length bytes.
            int diff = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** memset(buffer, value, length). */
    public static void fillBytes(byte[] buffer, int value, int length) {
        fillBytesRange(buffer, 0, value, length);
    }

    public static void fillBytesRange(byte[] buffer, int offset, int value, int length) {
        // Only the low 8 bits of value are stored, so 0x1FF fills with 0xFF. Arrays.fill throws
        // when the range leaves the buffer.
        Arrays.fill(buffer, offset, offset + length, (byte) value);
    }

    /** hexChars digits from the first bytes; with an odd count, mode 1 drops the leading digit. */
    public static String bytesToHexString(byte[] buffer, int hexChars, int mode) {
        return HexUtil.bytesToHexRange(buffer, hexChars, mode);
    }

    /**
     * Writes hexDigits ASCII hex digits of the packed BCD in src to dst. With an odd count,
     * align 1 starts at the low nibble of the first byte (right-aligned), 0 at the high one.
     */
    public static void bcdToAscii(byte[] src, int srcOffset, int hexDigits, int align, byte[] dst, int dstOffset) {
        // Converts from srcOffset to the end of src, then writes as many bytes as the string has,
        // so dst needs that much room from dstOffset.
        byte[] digits = bytesToHexString(copyFrom(src, srcOffset), hexDigits, align).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(digits, 0, dst, dstOffset, digits.length);
    }

    /** dir 1 pads on the right, anything else on the left. */
    public static String padString(String s, String pad, int length, int dir) {
        return StringPadUtil.padString(s, pad, length, dir == 1 ? "R" : "L");
    }

    /** end is an index; a bad range gives "". */
    public static String substring(String s, int start, int end) {
        return HexUtil.safeSubstring(s, start, end);
    }

    /** A C string: the bytes up to the first zero. */
    public static String toUtf8StringZ(byte[] buffer) {
        if (buffer == null) {
            return "";
        }
        int end = 0;
        // With no zero byte the whole buffer is decoded; {41 42 00 43} gives "AB".
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        return new String(buffer, 0, end, StandardCharsets.UTF_8);
    }

    /** sprintf("%ld"): the decimal digits, then a zero byte when it fits. */
    public static void writeAsciiLong(byte[] buffer, long value) {
        byte[] digits = String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(digits, 0, buffer, 0, digits.length);
        // Writing -42 into 8 bytes gives '-', '4', '2', 0. Into exactly 3 bytes no terminator is
        // written, and a shorter buffer throws.
        if (digits.length < buffer.length) {
            buffer[digits.length] = 0;
        }
    }

    public static byte[] toGBKBytes(String s) {
        return s.getBytes(GBK);
    }

    public static String toGBKString(byte[] buffer, int offset, int length) {
        return new String(buffer, offset, length, GBK);
    }

    public static String toGbkString(byte[] buffer) {
        return new String(buffer, GBK);
    }

    public static String formatNow(String pattern) {
        // Makes a new formatter on each call, in the default locale and time zone. An invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the sleep
            // just ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void delay(long millis) {
        sleepMillis(millis);
    }

    public static void logHex(String tag, String label, byte[] data) {
        Logger.debugLong(tag, label + ByteUtils.toHexString(data));
    }

    public static void logHex(String tag, String label, byte[] data, int length) {
        // Logs the first length bytes, zero-padded past the end of data. A length of 0 or less
        // logs an empty value.
        logHex(tag, label, ByteUtils.copyOfRange(data, 0, length));
    }

    public static void chmod(String mode, String path) {
        try {
            // Waits for the process to finish but ignores its exit status; failures are only
            // printed.
            Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the whole request array under cmd; returns the reply length (negative on error). */
    public static int sendTlv(String cmd, byte[] request, byte[] response) {
        // A null request throws before the device is called.
        return HardwareCommands.device.tlvCmd(response, cmd, request, request.length);
    }

    /** The PIN key of a key index, or null when none is loaded. */
    public static byte[] getPinKey(int keyIndex) {
        MFGetKey key = new MFGetKey();
        // The boolean from getKey is ignored, so a failed read returns whatever the key object
        // holds after the call.
        HardwareCommands.device.getKey(key, keyIndex);
        return key.c();
    }

    /** Copies a raw resource byte for byte to path. */
    public static void copyRawResourceToFile(Context context, int rawId, String path) {
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. Fixed 4096-byte
            // chunks keep memory flat for large resources.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Failures are only printed, and a file partly written before the error stays at path.
            e.printStackTrace();
        }
    }
}
