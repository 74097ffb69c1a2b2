/*
 * Gives PIN pad tests the engine's PinPad plus their own software crypto, so a test can compute an
 * expected value itself and compare it with what the pad returns. Hex strings become key and data
 * bytes through h, and bytes go back to uppercase hex through x, the form the DUKPT call takes and
 * returns. tdes, cbc, kcv, x919 and xor then build the reference results from those bytes. The key
 * constants are shared static arrays, so a test that changed one in place would change it for
 * every later test.
 */
package com.dorvafen.ysdk.device.pinpad;

import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.ysdk.EngineTestBase;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The PIN pad from the engine, and the test's own crypto (javax.crypto and Bouncy Castle) to check results. */
abstract class PinpadTestBase extends EngineTestBase {
    static final byte[] VECTOR_KEY = h("0123456789ABCDEFFEDCBA9876543210");
    /** Known 3DES vector: E(VECTOR_KEY, 00..00). */
    static final String VECTOR_KCV = "08D7B4FB629D0885";
    static final byte[] MK = h("00112233445566778899AABBCCDDEEFF");
    static final byte[] WK = h("1122334455667788AABBCCDDEEFF0011");
    static final byte[] IPEK = h("6AC292FAA1315B4D858AB3A3D7D5933A");
    static final String KSN = "FFFF9876543210E00000";

    PinPad pinPad() throws Exception {
        return engine.getPinPad();
    }

    /**
     * Reads two hex digits per byte, so an odd-length string loses its last digit and a non-hex
     * pair throws NumberFormatException; "0AFF" gives {0x0A, (byte) 0xFF}.
     */
    static byte[] h(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String x(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte v : b) {
            // Formatter adds 256 to a negative Byte before printing it in hex, so (byte) 0xFF
            // prints as "FF", not "FFFFFFFF".
            s.append(String.format("%02X", v));
        }
        return s.toString();
    }

    static byte[] cat(byte[] a, byte[] b) {
        // copyOf fills the tail with zeros, which arraycopy then overwrites with b.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** 3DES ECB, no padding. */
    static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        // With NoPadding, data must be a multiple of 8 bytes, or doFinal throws
        // IllegalBlockSizeException.
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, desede(key));
        return c.doFinal(data);
    }

    /** 3DES CBC encryption, no padding. */
    static byte[] cbc(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, desede(key), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /** A 16-byte key is K1K2K1. */
    private static SecretKeySpec desede(byte[] key) {
        // A 16-byte K1K2 becomes the 24-byte K1K2K1 that DESede takes; a key of any other length
        // is passed on unchanged.
        return new SecretKeySpec(key.length == 16 ? cat(key, Arrays.copyOf(key, 8)) : key, "DESede");
    }

    static byte[] enc(byte[] key, byte[] data) throws Exception {
        return tdes(Cipher.ENCRYPT_MODE, key, data);
    }

    static byte[] dec(byte[] key, byte[] data) throws Exception {
        return tdes(Cipher.DECRYPT_MODE, key, data);
    }

    /** Key check value: the first n bytes of the key's encryption of zeros. */
    static byte[] kcv(byte[] key, int n) throws Exception {
        // With n = 8 and VECTOR_KEY, this gives the bytes of VECTOR_KCV; an n above 8 pads the
        // result with zeros.
        return Arrays.copyOf(enc(key, new byte[8]), n);
    }

    /** ANSI X9.19 retail MAC (zero padding). */
    static byte[] x919(byte[] key, byte[] data) {
        // Single DES CBC under the first 8 key bytes, with a final 3DES step; a short last block
        // is zero-filled and the full 8-byte MAC is returned.
        ISO9797Alg3Mac mac = new ISO9797Alg3Mac(new DESEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[8];
        mac.doFinal(out, 0);
        return out;
    }

    static byte[] xor(byte[] a, byte[] b) {
        // The clone leaves a untouched, and the result has a's length: b must be at least that
        // long, and its extra bytes are ignored.
        byte[] r = a.clone();
        for (int i = 0; i < r.length; i++) {
            r[i] ^= b[i];
        }
        return r;
    }

    /** The engine's TDES DUKPT data encryption (ECB) of data under the key of index. */
    static String dukptEncrypt(PinPad pp, DukptCalcObj.DukptKeyIndexEnum index, byte[] data) throws Exception {
        // The data goes in as uppercase hex, and the result is read as a string from the returned
        // object's dukptData entry, so compare it with x of the expected bytes.
        return pp.dukptCalcDes(new DukptCalcObj(index, DukptCalcObj.DukptTypeEnum.DUKPT_DES_KEY_DATA1,
                DukptCalcObj.DukptOperEnum.DUKPT_ENCRYPT, DukptCalcObj.DukptAlgEnum.DUKPT_ALG_ECB, x(data))).getString("dukptData");
    }
}
