/*
 * Provides RSA helpers for block-by-block decryption of data longer than one RSA block, key pair
 * generation, and conversion of keys to and from Base64 text. Private keys are stored as Base64 of
 * their PKCS#8 encoding and public keys as X.509. NO_WRAP keeps line breaks out of the strings,
 * which is also the form the decode methods read. Algorithm and key-spec failures print a stack
 * trace and return null instead of throwing.
 */
package com.dorvafen.ysdk.device;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    /**
     * 使用 "RSA/ECB/PKCS1Padding" 分块解密（keyLevel 为 0 时块长 128 字节，否则 256 字节）
     */
    public static byte[] rsaDecrypt(byte[] data, Key privateKey, int keyLevel) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Fixes the padding scheme and leaves the block splitting to doRsaDecrypt.
        return doRsaDecrypt(data, privateKey, keyLevel, "RSA/ECB/PKCS1Padding");
    }

    /**
     * 此方法初步将代码封装
     * @param decryptType 解密使用的转换类型
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] doRsaDecrypt(byte[] cipherOfSymmetricData, Key privateKey, int keyLevel, String decryptType) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int bkLen=0;
        // keyLevel 0 means 128-byte blocks, which fits a 1024-bit key; any other value means 256
        // bytes, for a 2048-bit key. The block size must match the key, or each doFinal fails.
        if (keyLevel == 0) {
            bkLen =128;
        }else {
            bkLen = 256;
        }
        // 设置解密标准
        Cipher cipher = Cipher.getInstance(decryptType);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int keySize = cipherOfSymmetricData.length;
        int offSet = 0;
        int i = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = null;

        while (keySize -offSet > 0) {
            // Each pass decrypts at most one block. For example, 384 bytes with keyLevel 0 is read
            // at offsets 0, 128 and 256, and a shorter last chunk is passed as it is.
            if (keySize - offSet > bkLen) {
                // doFinal returns the cipher to its initialized state, so the same instance serves
                // every block.
                buff = cipher.doFinal(cipherOfSymmetricData, offSet, bkLen);
            }else {
                buff = cipher.doFinal(cipherOfSymmetricData, offSet, keySize -offSet);
            }
            out.write(buff, 0, buff.length);
            i++;
            // The offset is recomputed from the block count, giving i * bkLen after i blocks.
            offSet = i * bkLen;
        }
        // Empty input skips the loop and yields an empty array. Closing a ByteArrayOutputStream
        // has no effect.
        byte[] plainOfSymmetricData = out.toByteArray();
        out.close();
        return plainOfSymmetricData;
    }

    /**
     *
     * @param keyLen RSA key size in bits
     * @return KeyPair, or null if RSA is unavailable
     */
    public static KeyPair generateKeyPair(int keyLen) {
        KeyPair keyPair = null;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // An unsupported size makes initialize throw InvalidParameterException, which is
            // unchecked and not caught here.
            generator.initialize(keyLen);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return keyPair;
        }
        return keyPair;
    }

    // 秘钥以base64格式保存
    public static String privateKeyToBase64(PrivateKey privateKey) {
        // getEncoded yields the PKCS#8 form for a private key, which base64ToPrivateKey reads
        // back.
        return Base64.encodeToString(privateKey.getEncoded() ,Base64.NO_WRAP);
    }

    /**
     * A public key encodes as X.509 SubjectPublicKeyInfo, the form base64ToPublicKey expects.
     */
    public static String publicKeyToBase64(PublicKey publicKey) {
        return Base64.encodeToString(publicKey.getEncoded() ,Base64.NO_WRAP);
    }

    // base64 to PrivateKey

    public static PrivateKey base64ToPrivateKey(String data) {
        if (data == null) return null;
        PrivateKey priKey = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which escapes this method; only
            // algorithm and key-spec errors become null.
            byte[] bkp =Base64.decode(data, Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bkp);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            priKey = keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return priKey;
        }
        return priKey;
    }

    public static PublicKey base64ToPublicKey(String data) {
        if (data == null) return null;
        PublicKey publicKey = null;
        try {
            // The same rule applies here: a Base64 error propagates to the caller, while a bad
            // X.509 encoding returns null.
            byte[] bkp =Base64.decode(data, Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bkp);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return publicKey;
        }
        return publicKey;
    }
}
