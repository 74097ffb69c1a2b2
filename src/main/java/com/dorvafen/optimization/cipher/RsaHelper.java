/*
 * One-shot RSA with PKCS#1 v1.5 padding. Each call builds a fresh Sipher holding exactly one key
 * and the data, then returns the result of a single doFinal, so calls share no state and every
 * checked exception reaches the caller unchanged.
 */
package com.dorvafen.optimization.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaHelper {
    private static Sipher newRsaSipher() {
        Sipher sipher = new Sipher();
        sipher.setAlgorithm(Sipher.Algorithm.RSA);
        sipher.setMode(Sipher.Mode.None);
        sipher.setPadding(Sipher.Padding.PKCS1Padding);
        return sipher;
    }

    public static byte[] decryptWithPrivateKey(byte[] privateKey, byte[] toDecrypt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Sipher sipher = newRsaSipher();
        // Only the private key is set, so Sipher.buildKey skips its public branch and parses these
        // bytes as a PKCS#8 encoding.
        sipher.setPrivateKey(privateKey);
        sipher.setData(toDecrypt);
        return sipher.decrypt();
    }

    public static byte[] encryptWithPublicKey(byte[] publicKey, byte[] toEncrypt) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Sipher sipher = newRsaSipher();
        // The key bytes are parsed as X.509 SubjectPublicKeyInfo; with a 2048-bit key the input
        // can be at most 245 bytes (256 minus 11 of padding).
        sipher.setPublicKey(publicKey);
        sipher.setData(toEncrypt);
        return sipher.encrypt();
    }
}
