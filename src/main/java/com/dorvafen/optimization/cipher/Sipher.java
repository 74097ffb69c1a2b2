/*
 * Wraps a JCE Cipher for DES, triple DES, AES or RSA. Callers set algorithm, mode, padding, key
 * material and data through chainable setters, then call encrypt or decrypt. Each call builds a
 * new Cipher from the current fields, so algorithm, mode and padding must all be set first or
 * building the transformation string throws a NullPointerException. The key comes from buildKey,
 * which picks raw secret bytes or a parsed RSA encoding depending on the algorithm.
 */
package com.dorvafen.optimization.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sipher {
    public enum Algorithm {
        DES("DES"),
        DES_Triple("DESede"),
        AES("AES"),
        RSA("RSA"),
        ;
        /**
         * This is the JCA algorithm name placed first in the transformation; DES_Triple maps to
         * DESede.
         */
        String nameAlg;

        Algorithm(String nameAlg) {
            this.nameAlg = nameAlg;

        }
    }

    /**
     * Only CBC makes initCipher build an IV; None is the value RsaHelper uses for RSA.
     */
    public enum Mode {
        ECB,
        None,
        CBC
    }

    /**
     * The constant names go into the transformation verbatim, so their spelling must match what
     * the provider accepts.
     */
    public enum Padding {
        PKCS5Padding,
        PKCS7Padding,
        PKCS1Padding,
        NoPadding
    }

    protected Algorithm algorithm;
    protected Mode mode;
    protected Padding padding;

    protected byte[] key;

    /**
     * Fields keep their values between calls; once publicKey is set, buildKey keeps choosing it
     * even after setPrivateKey.
     */
    protected byte[] publicKey;
    protected byte[] privateKey;

    protected byte[] data;

    protected byte[] iv;

    /**
     * The parameter mode is the Cipher operation (encrypt or decrypt) and shadows the block-mode
     * field, which is why the field is read as this.mode.
     */
    private Cipher initCipher(int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // For example, RSA, None and PKCS1Padding give RSA/None/PKCS1Padding. Passing the provider
        // object directly means it does not have to be registered with Security.
        Cipher cipher = Cipher.getInstance(algorithm.nameAlg + "/" + this.mode.name() + "/" + padding.name(), new BouncyCastleProvider());

        Key key = buildKey();
        IvParameterSpec ipc = null;
        if ((this.mode != Mode.ECB) && (this.mode != Mode.None)) {
            // without an IV set, an all-zero IV of the cipher's block size is used
            ipc = new IvParameterSpec(this.iv != null ? this.iv : new byte[cipher.getBlockSize()]);
        }
        cipher.init(mode, key, ipc);
        return cipher;
    }

    private Key buildKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (Algorithm.RSA.equals(algorithm)) {
            // This KeyFactory comes from the registered providers, not from the Bouncy Castle
            // instance used for the cipher.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            if (publicKey != null) {
                return keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
            }
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        }
        // Raw key bytes must suit the algorithm; AES, for example, needs 16, 24 or 32 bytes.
        return new SecretKeySpec(key, algorithm.nameAlg);

    }

    public Sipher setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public Sipher setData(byte[] data) {
        this.data = data;
        return this;
    }


    public byte[] decrypt() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = initCipher(Cipher.DECRYPT_MODE);

        // doFinal processes all the data in one call; with a 2048-bit RSA key the ciphertext here
        // must be 256 bytes.
        byte[] data1 = cipher.doFinal(data);
        return data1;
    }


    public byte[] encrypt() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = initCipher(Cipher.ENCRYPT_MODE);
        byte[] doFinal = cipher.doFinal(data);
        return doFinal;


    }

    public Sipher setKey(byte[] key) {
        this.key = key;
        return this;
    }


    public Sipher setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public Sipher setPadding(Padding padding) {
        this.padding = padding;
        return this;
    }



    public Sipher setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public Sipher setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
        return this;
    }

}
