/*
 * Drives the IPed, IDukpt, Hsm and secure area binders taken from the engine, and checks each
 * result against values that the JCA or inherited helpers compute on their own. Keys are loaded
 * first and then used, so each test's steps depend on their order. The secure area test resets the
 * area's static instance so that it reads a freshly stored AP record.
 */
package com.dorvafen.ysdk.device.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;

import com.dorvafen.yapi.device.dukpt.IDukpt;
import com.dorvafen.yapi.device.hsm.Hsm;
import com.dorvafen.yapi.device.ped.IPed;
import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.yapi.device.pinpad.SecureArea;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** IPed, IDukpt (AES DUKPT), Hsm and the secure area, each from the engine. */
public class PedDukptHsmTest extends PinpadTestBase {
    /**
     * 16 bytes: one AES block or two DES blocks.
     */
    static final byte[] DATA = h("000102030405060708090A0B0C0D0E0F");

    /**
     * Builds a fresh JCA key pair for each call so that expected results don't come from the
     * service.
     */
    static KeyPair rsa(int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits);
        return g.generateKeyPair();
    }

    @Test
    public void pedLoadsKeysAndComputesKcvMacAndDes() throws Exception {
        IPed ped = engine.getPed();
        // Success is 1 here; the TEK at 80 then decrypts the main key loaded into 81.
        assertEquals(1, ped.loadTEK(80, VECTOR_KEY, h("08D7B4FB")));
        assertEquals(1, ped.loadEncryptMainKey(80, 81, enc(VECTOR_KEY, MK), kcv(MK, 3)));
        assertTrue(ped.isKeyExist(0, 81));
        assertEquals(1, ped.loadWorkKey(1, 81, 82, enc(MK, WK), kcv(WK, 4)));
        // Index 82 now holds a type-1 key (WK) and a type-3 key (VECTOR_KEY), and calcKCV picks
        // one by type: 3 bytes, then 8.
        assertEquals(1, ped.loadPlainWorkKey(3, 82, VECTOR_KEY, h("08D7B4")));
        assertEquals(VECTOR_KCV, x(ped.calcKCV(3, 82)));
        assertArrayEquals(kcv(WK, 8), ped.calcKCV(1, 82));
        // MAC type 2: X9.19
        byte[] mac = new byte[8];
        byte[] message = h("0102030405060708090A0B");
        // The expected MAC is built from WK, so this MAC uses the type-1 key at 82; success is 0
        // and the result is written into mac.
        assertEquals(0, ped.calcMAC(82, 2, 0, message, null, mac));
        assertArrayEquals(x919(WK, message), mac);
        // DES with the data key: ECB encrypt and decrypt, CBC with an IV
        byte[] out = new byte[16];
        // After the index, 1 encrypts and 0 decrypts, then 0 selects ECB and 1 CBC; the return
        // value is the output length.
        assertEquals(16, ped.calculateDes(3, 82, 1, 0, DATA, null, out));
        assertArrayEquals(enc(VECTOR_KEY, DATA), out);
        byte[] back = new byte[16];
        assertEquals(16, ped.calculateDes(3, 82, 0, 0, out, null, back));
        assertArrayEquals(DATA, back);
        byte[] iv = h("A0A1A2A3A4A5A6A7");
        assertEquals(16, ped.calculateDes(3, 82, 1, 1, DATA, iv, out));
        assertArrayEquals(cbc(VECTOR_KEY, iv, DATA), out);
    }

    @Test
    public void pedChecksValuesDeletesAndFormatsEveryId() throws Exception {
        IPed ped = engine.getPed();
        // Failure codes: -4 for a wrong check value, -3 for index 100 (99 passes), -2 for a
        // 12-byte key.
        assertEquals(-4, ped.loadMainKey(99, MK, h("000000")));
        assertEquals(-3, ped.loadMainKey(100, MK, null));
        assertEquals(-2, ped.loadMainKey(99, Arrays.copyOf(MK, 12), null));
        assertEquals(1, ped.loadMainKey(99, MK, kcv(MK, 3)));
        assertEquals(-4, ped.loadWorkKey(2, 99, 98, enc(MK, WK), h("000000")));
        assertEquals(1, ped.loadPlainWorkKey(1, 97, WK, null));
        // Loading under index 97, which holds only a plain type-1 key, also gives -3.
        assertEquals(-3, ped.loadWorkKey(2, 97, 98, enc(MK, WK), null));
        assertEquals(1, ped.loadWorkKey(2, 99, 98, enc(MK, WK), null));
        assertTrue(ped.isKeyExist(2, 98));
        // deleteKey takes the index before the type, the reverse of isKeyExist, and reports
        // success as 0.
        assertEquals(0, ped.deleteKey(98, 2));
        assertFalse(ped.isKeyExist(2, 98));
        // A MAC with the deleted key gives -2.
        assertEquals(-2, ped.calcMAC(98, 2, 0, DATA, null, new byte[8]));
        // Formatting removes main key 99 as well.
        assertTrue(ped.format());
        assertFalse(ped.isKeyExist(0, 99));
    }

    @Test
    public void pedRsaKeyPairUnwrapsAnIpekIntoDukpt() throws Exception {
        IPed ped = engine.getPed();
        // 512 bits is refused with -2; 2048 is accepted.
        assertEquals(-2, ped.generateRSAKeyPair(84, 512));
        assertEquals(1, ped.generateRSAKeyPair(84, 2048));
        // The key is returned in X.509 encoding, since X509EncodedKeySpec must parse it.
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(ped.getRSAPublicModulesKey(84)));
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        oaep.init(Cipher.ENCRYPT_MODE, pub);
        // 30 bytes: 4 bytes, the IPEK, 10 bytes
        byte[] payload = cat(cat(new byte[4], IPEK), new byte[10]);
        // OAEP encryption is randomized, so each call gets new ciphertext; a wrong check value
        // gives -6.
        assertEquals(-6, ped.injectEncryptIpek(84, 14, oaep.doFinal(payload), h("000000"), h(KSN)));
        assertEquals(0, ped.injectEncryptIpek(84, 14, oaep.doFinal(payload), kcv(IPEK, 3), h(KSN)));
        // Slot 14 now reports the KSN it was loaded with.
        assertEquals(KSN, pinPad().increaseKSN(14, false));
        // The first DUKPT encryption at slot 14 equals plain encryption of DATA under the IPEK.
        assertEquals(x(enc(IPEK, DATA)), dukptEncrypt(pinPad(), DukptCalcObj.DukptKeyIndexEnum.KEY_INDEX_14, DATA));
    }

    @Test
    public void aesDukptLoadsComputesAndMovesTheKsn() throws Exception {
        IDukpt dukpt = engine.getDukpt();
        byte[] key = h("FEDCBA9876543210F1E2D3C4B5A69788");
        // key type 2 is AES-128
        assertEquals(0, dukpt.dukptLoad(3, x(key), "123456789012345678900000", 2, 0));
        assertEquals("123456789012345678900000", dukpt.getCurrentKsn(3));
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // At the loaded KSN, encType 0 matches AES-ECB under the loaded key itself.
        assertArrayEquals(aes.doFinal(DATA), dukpt.dukptCompute(3, 2, 0x3002, 0, 0, DATA, null));
        assertEquals(0, dukpt.increaseKsn(3));
        // The last digit goes from 0 to 1.
        assertEquals("123456789012345678900001", dukpt.getCurrentKsn(3));
        // encType 1 decrypts, CBC under the IV given
        byte[] iv = h("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF"), text = cat(DATA, iv);
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(text, dukpt.dukptCompute(3, 2, 0x3002, 1, 0, cbc.doFinal(text), iv));
        // An 8-byte IV gives null.
        assertNull(dukpt.dukptCompute(3, 2, 0x3002, 0, 0, DATA, new byte[8]));
        // An empty key gives -1.
        assertEquals(-1, dukpt.dukptLoad(3, "", "123456789012345678900000", 2, 0));
    }

    @Test
    public void hsmEncryptsWithAPublicKeyAndDecryptsWithAPrivateKey() throws Exception {
        Hsm hsm = engine.getHsmDevice();
        KeyPair kp = rsa(1024);
        byte[] data = h("CAFEBABE0102030405");
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        // The key is passed in X.509 encoding, and the result decrypts as PKCS#1 v1.5.
        assertArrayEquals(data, c.doFinal(hsm.encryptPubKey(data, kp.getPublic().getEncoded())));
        c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        // The private key is passed in its JCA encoding (PKCS#8).
        assertArrayEquals(data, hsm.decryptPriKey(c.doFinal(data), kp.getPrivate().getEncoded()));
        // A public key in place of the private key gives null.
        assertNull(hsm.decryptPriKey(data, kp.getPublic().getEncoded()));
    }

    @Test
    public void secureAreaLoadsAndUsesAWorkKeyAgainstItsChallenge() throws Exception {
        KeyPair kp = rsa(1024);
        // the terminal's secure area key sits in AP record 115 before the area is first opened
        device.apRecords.put(115, kp.getPrivate().getEncoded());
        // a new process: the area reads that record when the service first opens it
        ReflectionHelpers.setStaticField(SecureAreaImpl.class, "instance", null);
        try {
            int uid = Binder.getCallingUid();
            // Makes the test's calling uid belong to the sample package, which may load keys.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, "com.dorvafen.ysdk.sample");
            SecureArea area = engine.getSecureAreaHandler();
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, kp.getPublic());
            // The challenge encrypted under the public half of record 115 is the answer.
            byte[] answer = c.doFinal(area.OclsecureRandom());
            assertTrue(area.loadOclEncryptWkey(20, answer, VECTOR_KEY, 0, 0));
            // the challenge is new after each use
            assertFalse(area.loadOclEncryptWkey(20, answer, WK, 0, 0));
            // The result matches VECTOR_KCV when 8 zero bytes are encrypted under VECTOR_KEY,
            // which shows slot 20 holds the first key.
            assertEquals(VECTOR_KCV, x(area.OclEncByWkey(20, c.doFinal(area.OclsecureRandom()), new byte[8], 64, 1)));
            // other callers may not load keys
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, "com.example.other");
            assertFalse(area.loadOclEncryptWkey(21, c.doFinal(area.OclsecureRandom()), WK, 0, 0));
        } finally {
            // Removes the record so that later tests don't find it.
            device.apRecords.remove(115);
        }
    }
}
