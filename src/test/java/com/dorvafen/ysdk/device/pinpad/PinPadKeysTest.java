/*
 * Checks the PinPad key functions against values computed in the test. Each test loads keys into
 * slots through the PinPad from PinpadTestBase, then compares check values, cipher text, MACs, PIN
 * blocks or DUKPT results with the same operation done locally by the base helpers or
 * javax.crypto. Some tests switch the engine business with login and restore it in finally, and
 * the bundle-injection test seeds the device's AP records directly and removes them afterwards.
 * The helpers tr31c and mask build a TR-31 version C key block for the DUKPT load test.
 */
package com.dorvafen.ysdk.device.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorvafen.yapi.device.pinpad.CheckKeyEnum;
import com.dorvafen.yapi.device.pinpad.CheckKeyObj;
import com.dorvafen.yapi.device.pinpad.DesCalcObj;
import com.dorvafen.yapi.device.pinpad.DesLoadObj;
import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.pinpad.TDesKeyObj;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** MK/SK keys, the AP key store, check values, MAC, data encryption, random, PIN blocks and TDES DUKPT. */
public class PinPadKeysTest extends PinpadTestBase {
    /**
     * Six hex characters of the 3-byte check value, the form in which getKeyKcv(...).getKCV()
     * reports master and KEK check values in these tests.
     */
    static String kcv6(byte[] key) throws Exception {
        return x(kcv(key, 3));
    }

    @Test
    public void loadsMasterAndWorkKeysPlainEncryptedAndUnderKek() throws Exception {
        PinPad pp = pinPad();
        byte[] mk2 = h("F0E1D2C3B4A5968778695A4B3C2D1E0F");
        byte[] kek2 = h("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
        // plain master key (ids are slots - 1), then a work key encrypted under it with its KCV
        assertEquals(0, pp.loadPlainMKey(20, MK, 16, false));
        // The encrypted work key is followed by its 4-byte KCV, so the loaded length is 16 + 4 =
        // 20.
        assertEquals(0, pp.loadWKey(20, 1, cat(enc(MK, WK), kcv(WK, 4)), 20));
        assertArrayEquals(kcv(WK, 4), pp.calcWKeyKCV(20, 1));
        assertEquals(0, pp.loadPlainWKey(20, 2, mk2, 16));
        assertArrayEquals(kcv(mk2, 4), pp.calcWKeyKCV(20, 2));
        // KEK in slot 22 (KEK ids are slots), a master key under it, then a new KEK under the old
        assertTrue(pp.loadKEK(22, VECTOR_KEY, kcv(VECTOR_KEY, 4)));
        // loadCipherMKey takes a 3-byte check value, while loadKEK above took 4 bytes.
        assertTrue(pp.loadCipherMKey(21, enc(VECTOR_KEY, mk2), kcv(mk2, 3), 22));
        assertEquals(kcv6(mk2), pp.getKeyKcv(CheckKeyEnum.DES_MASTER_KEY, 21).getKCV());
        // The master key is encrypted under VECTOR_KEY, so the id 21 passed here selects the KEK
        // that loadKEK put in slot 22.
        assertEquals(0, pp.loadEncryptMKey(22, enc(VECTOR_KEY, MK), 16, 21, false));
        assertEquals(kcv6(MK), pp.getKeyKcv(CheckKeyEnum.DES_MASTER_KEY, 22).getKCV());
        assertTrue(pp.loadCipherKEK(22, enc(VECTOR_KEY, kek2), kcv(kek2, 4)));
        // The replacement KEK loaded for slot 22 is read back through getKeyKcv with 21.
        assertEquals(kcv6(kek2), pp.getKeyKcv(CheckKeyEnum.DES_KEK_KEY, 21).getKCV());
        // format wipes them
        assertTrue(pp.format());
        // After format the master key of 22 has no check value, so getKCV returns null.
        assertNull(pp.getKeyKcv(CheckKeyEnum.DES_MASTER_KEY, 22).getKCV());
    }

    @Test
    public void apKeyStoreWritesReadsAndLoadsKeys() throws Exception {
        PinPad pp = pinPad();
        // writeKey returns 1 on success, unlike the load calls, which return 0.
        assertEquals(1, pp.writeKey(30, WK));
        assertArrayEquals(WK, pp.readKey(30));
        // desLoad: plain, under the master key of slot 31, under the KEK of slot 32 (the index names both)
        assertEquals(0, pp.desLoad(new DesLoadObj(DesLoadObj.KeyTypeEnum.DES_AP_PLAINTEXT, new int[]{30}, MK)));
        assertArrayEquals(MK, pp.readKey(30));
        assertEquals(0, pp.loadPlainMKey(30, MK, 16, false));
        assertEquals(0, pp.desLoad(new DesLoadObj(DesLoadObj.KeyTypeEnum.DES_AP_ENC_MAK, new int[]{31}, enc(MK, WK))));
        assertArrayEquals(WK, pp.readKey(31));
        // loadKEK accepts a null check value and then skips the check.
        assertTrue(pp.loadKEK(32, WK, null));
        // ENC_KEY decrypts under the KEK of slot 32 and stores the clear key in the AP record of
        // the same index, as readKey(32) shows.
        assertEquals(0, pp.desLoad(new DesLoadObj(DesLoadObj.KeyTypeEnum.DES_AP_ENC_KEY, new int[]{32}, enc(WK, MK))));
        assertArrayEquals(MK, pp.readKey(32));
    }

    @Test
    public void keyCheckValuesOfLoadedKeys() throws Exception {
        PinPad pp = pinPad();
        assertEquals(0, pp.loadPlainMKey(40, MK, 16, false));
        assertEquals(0, pp.loadPlainWKey(40, 0, VECTOR_KEY, 16));
        // calcWKeyKCV gives 4 bytes, 8 hex characters, while getKeyKcv below reports 6 characters.
        assertEquals(VECTOR_KCV.substring(0, 8), x(pp.calcWKeyKCV(40, 0)));
        CheckKeyObj pin = pp.getKeyKcv(CheckKeyEnum.DES_PIN_KEY, 40);
        assertEquals(40, pin.getKeyIndex());
        assertEquals(VECTOR_KCV.substring(0, 6), pin.getKCV());
        // Work-key type 0 is the PIN key. After DELETE_KEY, the same EXITS_KEY query that
        // succeeded reports false.
        assertTrue(pp.checkKey(new TDesKeyObj(TDesKeyObj.KeyTypeEnum.DES_WK_PIN, TDesKeyObj.OperEnum.EXITS_KEY, 40)));
        assertTrue(pp.checkKey(new TDesKeyObj(TDesKeyObj.KeyTypeEnum.DES_WK_PIN, TDesKeyObj.OperEnum.DELETE_KEY, 40)));
        assertFalse(pp.checkKey(new TDesKeyObj(TDesKeyObj.KeyTypeEnum.DES_WK_PIN, TDesKeyObj.OperEnum.EXITS_KEY, 40)));
        // AP keys are listed with their KCV, DUKPT keys with their KSN
        assertEquals(1, pp.writeKey(41, VECTOR_KEY));
        CheckKeyObj ap = null;
        // Keeps the listed entry whose index is 41; the list holds the other AP records too.
        for (CheckKeyObj k : pp.checkKeys(CheckKeyEnum.DES_AP_KEY)) {
            ap = k.getKeyIndex() == 41 ? k : ap;
        }
        assertEquals(VECTOR_KCV.substring(0, 6), ap.getKCV());
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(x(IPEK), KSN, DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_41)));
        // For DUKPT keys the KSN is reported through getKIN instead of a check value.
        assertEquals(KSN, pp.getKeyKcv(CheckKeyEnum.DUKPT_KEY, 41).getKIN());
    }

    @Test
    public void macIsX919UnderTheDukptMacKeyAnApKeyOrTheMkSkMacKey() throws Exception {
        PinPad pp = pinPad();
        byte[] data = h("0102030405060708090A0B0C0D0E0F1011");
        // default business: the DUKPT MAC session key (IPEK with the MAC request variant)
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(x(IPEK), KSN, DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_6)));
        Bundle extra = new Bundle();
        extra.putInt("dukpt_key_index", 6);
        byte[] macKey = IPEK.clone();
        // XORs 0xFF into byte 6 of each 8-byte half (bytes 6 and 14), giving the key the device is
        // expected to MAC with.
        macKey[6] ^= (byte) 0xFF;
        macKey[14] ^= (byte) 0xFF;
        // Key index 0 is not used here; the DUKPT index comes from "dukpt_key_index" in the
        // bundle.
        assertArrayEquals(x919(macKey, data), pp.getMac(0, 1, 0, data, extra));
        // an AP key
        assertEquals(1, pp.writeKey(42, WK));
        Bundle ap = new Bundle();
        ap.putBoolean("useAPkey", true);
        // "useAPkey" makes 42 name an AP record; without it 42 is the MK/SK slot used further
        // down.
        assertArrayEquals(x919(WK, data), pp.getMac(42, 1, 0, data, ap));
        // type 4 is X9.19 as well, on data of one block too
        assertArrayEquals(x919(WK, Arrays.copyOf(data, 8)), pp.getMac(42, 4, 0, Arrays.copyOf(data, 8), ap));
        // MK/SK: the MAC work key of the slot, under a business without DUKPT
        assertEquals(0, pp.loadPlainMKey(42, MK, 16, false));
        assertEquals(0, pp.loadPlainWKey(42, 1, VECTOR_KEY, 16));
        // The business switch makes getMac use the MAC work key (type 1) of slot 42 instead of a
        // DUKPT key.
        assertEquals(0, engine.login(new Bundle(), "00000000"));
        try {
            assertArrayEquals(x919(VECTOR_KEY, data), pp.getMac(42, 1, 0, data, new Bundle()));
        } finally {
            engine.login(new Bundle(), "09000000");
        }
    }

    @Test
    public void encryptsDataByWorkKeyPlainKeyTmsKeyAndDesCalcObj() throws Exception {
        PinPad pp = pinPad();
        byte[] data = h("00112233445566778899");
        // The 10 data bytes are zero-padded to 16, two DES blocks, and every expected cipher text
        // below is built from this padded form.
        byte[] padded = Arrays.copyOf(data, 16);
        assertEquals(0, pp.loadPlainMKey(50, MK, 16, false));
        assertEquals(0, pp.loadPlainWKey(50, 0, VECTOR_KEY, 16));
        assertEquals(0, pp.loadPlainWKey(50, 1, WK, 16));
        assertEquals(0, pp.loadPlainWKey(50, 2, MK, 16));
        assertTrue(pp.loadKEK(51, WK, null));
        byte[] out = new byte[16];
        // desEncByWKey with type 1 uses the type 1 work key of slot 50, here WK.
        assertEquals(0, pp.desEncByWKey(50, 1, data, data.length, 0, out));
        assertArrayEquals(enc(WK, padded), out);
        // desByPlainKey's last argument picks the mode: 0 encrypts and 1 decrypts, both with the
        // slot's type 0 key. Decrypting gives the padded 16 bytes, not the original 10.
        byte[] cipher = pp.desByPlainKey(50, data, data.length, 0, 0);
        assertArrayEquals(enc(VECTOR_KEY, padded), cipher);
        assertArrayEquals(padded, pp.desByPlainKey(50, cipher, cipher.length, 0, 1));
        assertArrayEquals(enc(WK, padded), pp.desByTmsKey(50, data, data.length, 0, 0));
        // DES_WK_TD uses the slot's type 2 work key, which is MK here.
        assertArrayEquals(enc(MK, padded), pp.desCalcByKey(new DesCalcObj(DesCalcObj.KeyTypeEnum.DES_WK_TD,
                DesCalcObj.DesModeEnum.ENCRYPT, new int[]{50}, data, data.length)));
        assertArrayEquals(dec(MK, padded), pp.desCalcByKey(new DesCalcObj(DesCalcObj.KeyTypeEnum.DES_WK_TD,
                DesCalcObj.DesModeEnum.DECRYPT, new int[]{50}, padded, 16)));
        // an AP key made of the left half of one record and the right half of another
        assertEquals(1, pp.writeKey(53, cat(Arrays.copyOf(MK, 8), new byte[8])));
        assertEquals(1, pp.writeKey(54, cat(new byte[8], Arrays.copyOfRange(WK, 8, 16))));
        assertArrayEquals(enc(cat(Arrays.copyOf(MK, 8), Arrays.copyOfRange(WK, 8, 16)), padded), pp.desCalcByKey(
                new DesCalcObj(DesCalcObj.KeyTypeEnum.DES_AP_KEY, DesCalcObj.DesModeEnum.ENCRYPT, new int[]{53, 54}, data, 10)));
        // AES with an AP key
        assertEquals(1, pp.writeKey(52, WK));
        DesCalcObj aes = new DesCalcObj(DesCalcObj.KeyTypeEnum.AES_AP_KEY, DesCalcObj.DesModeEnum.AES_ENCRYPT,
                new int[]{52}, padded, 16);
        Bundle b = new Bundle();
        // "transformation" sets the AES cipher used, so the expected value is computed with the
        // same transformation and the 16-byte WK as an AES-128 key.
        b.putString("transformation", "AES/ECB/NoPadding");
        aes.setBundle(b);
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(WK, "AES"));
        assertArrayEquals(c.doFinal(padded), pp.desCalcByKey(aes));
    }

    @Test
    public void apKeyOfIndex100WithoutABundleGivesNoResult() throws Exception {
        // index 100 picks the AP key by the "KIN" of the bundle: with no bundle there is no key, so no result
        assertNull(pinPad().desCalcByKey(new DesCalcObj(DesCalcObj.KeyTypeEnum.DES_AP_KEY,
                DesCalcObj.DesModeEnum.ENCRYPT, new int[]{100}, h("0102030405060708"), 8)));
    }

    @Test
    public void randomBytesOfTheAskedLength() throws Exception {
        PinPad pp = pinPad();
        byte[] a = pp.getRandom();
        // getRandom gives 8 bytes, getRand the asked length; two 8-byte draws differ.
        assertEquals(8, a.length);
        assertEquals(32, pp.getRand(32).length);
        assertFalse(Arrays.equals(a, pp.getRandom()));
    }

    @Test
    public void pinBlockByIsoFormatUnderThePinKeyOrDukpt() throws Exception {
        PinPad pp = pinPad();
        byte[] pan = "6225881234567890".getBytes();
        byte[] pin = "123456".getBytes();
        // PAN field: 0000 and the 12 rightmost digits without the check digit
        byte[] panField = h("0000588123456789");
        assertEquals(0, pp.loadPlainMKey(60, MK, 16, false));
        assertEquals(0, pp.loadPlainWKey(60, 0, WK, 16));
        byte[] out = new byte[8];
        // Format 0: "06" plus PIN 123456 with F padding, XORed with the PAN field, then encrypted.
        // Removing the XOR gives 06123456FFFFFFFF.
        assertEquals(0, pp.getPinBlock(1, 0, 60, pan, pin, out));
        assertEquals("06123456FFFFFFFF", x(xor(dec(WK, out), panField)));
        assertEquals(0, pp.getPinBlock(1, 2, 60, pan, pin, out));
        // Format 2 uses no PAN, so the decrypted block is compared directly.
        assertEquals("26123456FFFFFFFF", x(dec(WK, out)));
        assertEquals(0, pp.getPinBlock(1, 1, 60, pan, pin, out));
        // Format 1 fills the 8 trailing hex digits with random data, so only their shape is
        // checked.
        assertTrue(x(dec(WK, out)).matches("16123456[0-9A-F]{8}"));
        assertEquals(0, pp.getPinBlock(1, 3, 60, pan, pin, out));
        // Format 3 fills with random hex digits A to F and XORs the PAN field like format 0.
        assertTrue(x(xor(dec(WK, out), panField)).matches("36123456[A-F]{8}"));
        // inputFormat 2: under the DUKPT PIN key of the index
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(x(IPEK), KSN, DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_60)));
        assertEquals(0, pp.getPinBlock(2, 0, 60, pan, pin, out));
        assertEquals("06123456FFFFFFFF", x(xor(dec(IPEK, out), panField)));
        // inputFormat 3 gives -1, ISO format 5 gives -2 and key index 100 gives -3.
        assertEquals(-1, pp.getPinBlock(3, 0, 60, pan, pin, out));
        assertEquals(-2, pp.getPinBlock(1, 5, 60, pan, pin, out));
        assertEquals(-3, pp.getPinBlock(1, 0, 100, pan, pin, out));
    }

    @Test
    public void tdesDukptLoadsGivesKsnAndComputes() throws Exception {
        PinPad pp = pinPad();
        // index 9 is slot 1 of group 1
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(x(IPEK), KSN, DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_9)));
        // With false the KSN is returned as loaded.
        assertEquals(KSN, pp.increaseKSN(9, false));
        byte[] data = h("0102030405060708A1A2A3A4A5A6A7A8");
        Bundle r = pp.dukptCalcDes(new DukptCalcObj(DukptCalcObj.DukptKeyIndexEnum.KEY_INDEX_9,
                DukptCalcObj.DukptTypeEnum.DUKPT_DES_KEY_DATA1, DukptCalcObj.DukptOperEnum.DUKPT_ENCRYPT,
                DukptCalcObj.DukptAlgEnum.DUKPT_ALG_ECB, x(data)));
        // dukptCalcDes returns hex data and the KSN used in "dukptData" and "dukptKsn"; this data
        // is encrypted under IPEK.
        assertEquals(x(enc(IPEK, data)), r.getString("dukptData"));
        assertEquals(KSN, r.getString("dukptKsn"));
        // the use moved the KSN on
        assertEquals("FFFF9876543210E00001", pp.increaseKSN(9, true));
    }

    @Test
    public void keyLoadingChecksIdsLengthsAndCheckValues() throws Exception {
        PinPad pp = pinPad();
        // Ids 100 and -1 are out of range (-7012); a null key gives -2; lengths 12 and 24 give
        // -7014.
        assertEquals(-7012, pp.loadPlainMKey(100, MK, 16, false));
        assertEquals(-7012, pp.loadPlainMKey(-1, MK, 16, false));
        assertEquals(-2, pp.loadPlainMKey(70, null, 16, false));
        assertEquals(-7014, pp.loadPlainMKey(70, MK, 12, false));
        assertEquals(-7014, pp.loadPlainMKey(70, MK, 24, false));
        // an 8-byte key is doubled
        byte[] single = Arrays.copyOf(MK, 8);
        assertEquals(0, pp.loadPlainMKey(70, single, 8, false));
        // The doubled key single||single is what the check value is computed from.
        assertEquals(kcv6(cat(single, single)), pp.getKeyKcv(CheckKeyEnum.DES_MASTER_KEY, 70).getKCV());
        // work keys: type, length, a wrong KCV, no master key
        assertEquals(-2, pp.loadWKey(70, 3, enc(MK, WK), 16));
        assertEquals(-7014, pp.loadWKey(70, 0, enc(MK, WK), 10));
        byte[] badKcv = kcv(WK, 4);
        badKcv[0] ^= 1;
        // A type 0 key is loaded first, so the failed load below can be shown to leave it in
        // place.
        assertEquals(0, pp.loadPlainWKey(70, 0, MK, 16));
        // The work key is encrypted correctly under the slot's master key, but one bit of its KCV
        // is flipped, so the load fails with -7999 and calcWKeyKCV still gives the KCV of MK.
        assertEquals(-7999, pp.loadWKey(70, 0, cat(enc(cat(single, single), WK), badKcv), 20));
        assertArrayEquals(kcv(MK, 4), pp.calcWKeyKCV(70, 0));
        assertEquals(-7014, pp.loadPlainWKey(70, 0, WK, 24));
        assertTrue(pp.format());
        // After format slot 70 has no master key, so a work key cannot be loaded (-7001).
        assertEquals(-7001, pp.loadWKey(70, 0, enc(MK, WK), 16));
        // KEK and master key under it: no KEK, a wrong check value
        assertFalse(pp.loadCipherMKey(71, enc(VECTOR_KEY, MK), kcv(MK, 3), 72));
        // The two values differ only in the last digit; only 08D7B4FB is accepted for VECTOR_KEY.
        assertFalse(pp.loadKEK(72, VECTOR_KEY, h("08D7B4FC")));
        assertTrue(pp.loadKEK(72, VECTOR_KEY, h("08D7B4FB")));
        assertFalse(pp.loadCipherMKey(71, enc(VECTOR_KEY, MK), kcv(WK, 3), 72));
        // data by work key: only the MAC and track keys, a positive length
        byte[] out = new byte[16];
        // desEncByWKey refuses type 0 (-7010) and a length of 0 (-2); desByPlainKey gives null for
        // mode 2.
        assertEquals(-7010, pp.desEncByWKey(71, 0, WK, 16, 0, out));
        assertEquals(-2, pp.desEncByWKey(71, 1, WK, 0, 0, out));
        assertNull(pp.desByPlainKey(71, WK, 16, 0, 2));
    }

    @Test
    public void tdesDukptLoadsIpekUnderKekAndFromTr31Block() throws Exception {
        PinPad pp = pinPad();
        byte[] data = h("1112131415161718");
        // IPEK encrypted under the KEK of the index's slot
        assertTrue(pp.loadKEK(11, VECTOR_KEY, null));
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(x(enc(VECTOR_KEY, IPEK)), KSN,
                DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_ENC_KEK, DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_11)));
        assertEquals(x(enc(IPEK, data)), dukptEncrypt(pp, DukptCalcObj.DukptKeyIndexEnum.KEY_INDEX_11, data));
        // TR-31 version C under the KBPK (transfer key of slot 0); the KSN comes from its KS block
        byte[] kbpk = h("1D22BF32387C600AD97F9B97A51311AC");
        // The KBPK for the TR-31 load is the KEK of slot 0.
        assertTrue(pp.loadKEK(0, kbpk, null));
        String ksn = "FFFF0123456789A00000";
        // The header is 40 characters (16 fixed, "KS18", a 20-digit KSN), the encrypted field is
        // 24 bytes (48 hex) and the MAC 4 bytes (8 hex). 40 + 48 + 8 = 96 matches the "0096"
        // length in the header.
        String block = tr31c(kbpk, "C0096B1TX00N0100KS18" + ksn, IPEK);
        assertEquals(0, pp.dukptLoad(new DukptLoadObj(block, "", DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_TR31,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_12)));
        assertEquals(ksn, pp.increaseKSN(12, false));
        assertEquals(x(enc(IPEK, data)), dukptEncrypt(pp, DukptCalcObj.DukptKeyIndexEnum.KEY_INDEX_12, data));
        // a block whose MAC does not match, and a load without KSN
        String bad = block.substring(0, 90) + (block.charAt(90) == '0' ? '1' : '0') + block.substring(91);
        assertEquals(-23005, pp.dukptLoad(new DukptLoadObj(bad, "", DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_TR31,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_12)));
        // A plaintext IPEK with an empty KSN is refused with -2.
        assertEquals(-2, pp.dukptLoad(new DukptLoadObj(x(IPEK), "", DukptLoadObj.DukptKeyTypeEnum.DUKPT_IPEK_PLAINTEXT,
                DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_13)));
    }

    @Test
    public void injectsDukptKeysFromASignedBundle() throws Exception {
        // the terminal's injection key pair sits in AP records 104 (public) and 105 (private)
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // The RSA pair is stored in AP records 104 and 105 and removed in finally, so later tests
        // do not see these records.
        g.initialize(2048);
        KeyPair rsa = g.generateKeyPair();
        device.apRecords.put(104, rsa.getPublic().getEncoded());
        device.apRecords.put(105, rsa.getPrivate().getEncoded());
        try {
            byte[] tdesKey = h("0123456789ABCDEF0123456789ABCDEF");
            byte[] track = h("11111111111111111111111111111111"), emv = h("22222222222222222222222222222222");
            // 16-byte head, type 5 and 4 bytes, then track, EMV and PIN (KSN, IPEK), TMK, key set 0
            byte[] clear = cat(new byte[16], h("0500000000"));
            clear = cat(clear, cat(h("FFFF0000000000000001"), track));
            clear = cat(clear, cat(h("FFFF0000000000000002"), emv));
            clear = cat(clear, cat(h("FFFF0000000000000003"), IPEK));
            clear = cat(clear, new byte[17]);
            // Zero-pads to a multiple of 8 for TDES: 16 + 5 + 26 + 26 + 26 + 17 = 116 bytes become
            // 120.
            clear = Arrays.copyOf(clear, (clear.length + 7) / 8 * 8);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
            // Content is the RSA-encrypted TDES key (256 bytes with a 2048-bit key) followed by
            // the TDES-encrypted clear block.
            byte[] content = cat(c.doFinal(tdesKey), enc(tdesKey, clear));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(rsa.getPrivate());
            sig.update(content);
            byte[] signed = cat(content, sig.sign());
            Bundle keys = new Bundle();
            // A 4-byte little-endian length comes before the package. With 256 + 120 + 256 = 632 =
            // 0x278 bytes the prefix is 78 02 00 00.
            keys.putString("elroRexFinalPackage", x(new byte[]{(byte) signed.length, (byte) (signed.length >> 8), 0, 0}) + x(signed));
            PinPad pp = pinPad();
            pp.increaseKSN(9, true); // the device's DUKPT group is now that of index 9
            assertEquals(0, pp.injectKeyByBundle(keys));
            // set 0: EMV in index 0, track in 1, PIN in 2
            byte[] data = h("0102030405060708");
            assertEquals(x(enc(emv, data)), dukptEncrypt(pp, DukptCalcObj.DukptKeyIndexEnum.KEY_INDEX_0, data));
            assertEquals(x(enc(track, data)), dukptEncrypt(pp, DukptCalcObj.DukptKeyIndexEnum.KEY_INDEX_1, data));
            // The PIN key went to index 2 with KSN ...0003.
            assertEquals("FFFF0000000000000003", pp.increaseKSN(2, true));
            // a package whose signature does not verify
            signed[10] ^= 1;
            keys.putString("elroRexFinalPackage", x(new byte[]{(byte) signed.length, (byte) (signed.length >> 8), 0, 0}) + x(signed));
            assertEquals(-4, pp.injectKeyByBundle(keys));
            // a validly signed package whose key block has type 4, which loads no keys
            content = cat(c.doFinal(tdesKey), enc(tdesKey, Arrays.copyOf(cat(new byte[16], h("0400000000")), 128)));
            sig.initSign(rsa.getPrivate());
            sig.update(content);
            signed = cat(content, sig.sign());
            keys.putString("elroRexFinalPackage", x(new byte[]{(byte) signed.length, (byte) (signed.length >> 8), 0, 0}) + x(signed));
            assertEquals(-5, pp.injectKeyByBundle(keys));
        } finally {
            device.apRecords.remove(104);
            device.apRecords.remove(105);
        }
    }

    /** TR-31 key variant binding: key field (bit length, key, pad) CBC under KBPK^45 with the header as IV, MAC under KBPK^4D. */
    static String tr31c(byte[] kbpk, String header, byte[] key) throws Exception {
        // Two bytes of key length in bits, the key, then 6 zero bytes. A 16-byte key gives 00 80
        // and a 24-byte field, a multiple of 8; the length fits in one byte only for keys of at
        // most 31 bytes.
        byte[] field = cat(cat(new byte[]{0, (byte) (key.length * 8)}, key), new byte[6]);
        // The IV is the first 8 ASCII bytes of the header.
        byte[] encrypted = cbc(mask(kbpk, 0x45), Arrays.copyOf(header.getBytes("US-ASCII"), 8), field);
        byte[] chain = cbc(mask(kbpk, 0x4D), new byte[8], cat(header.getBytes("US-ASCII"), encrypted));
        // The MAC is the first 4 bytes of the last CBC block over header and encrypted field.
        return header + x(encrypted) + x(Arrays.copyOfRange(chain, chain.length - 8, chain.length - 4));
    }

    /**
     * XORs every byte of a copy of the key with m; the caller's key is not changed.
     */
    static byte[] mask(byte[] key, int m) {
        byte[] r = key.clone();
        for (int i = 0; i < r.length; i++) {
            r[i] ^= m;
        }
        return r;
    }
}
