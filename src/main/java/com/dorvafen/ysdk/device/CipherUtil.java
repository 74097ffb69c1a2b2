/*
 * Wraps JCE Cipher and Mac, and the BouncyCastle CMac, as static helpers for AES (ECB, CBC, GCM),
 * single and triple DES, AES-CMAC, HMAC-SHA256 and 8-byte padding. Every cipher uses NoPadding, so
 * callers must pass block-multiple input, for example after pkcs5Padding. The AES and HMAC methods
 * throw their checked exceptions. The DES and DESede methods catch them, print a stack trace and
 * return null. Two-key Triple DES comes in two forms. One is built by hand from three single-DES
 * calls. The other goes through desedeEncrypt and desedeDecrypt, which expand a 16-byte key to
 * K1K2K1.
 */
package com.dorvafen.ysdk.device;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Cipher utility class
 * Provides encryption and decryption functions for various algorithms
 * 加密工具类
 * 为各种算法提供加密和解密功能
 */
public class CipherUtil {
    /**
     * AES ECB mode decryption
     * 
     * @param data Data to be decrypted
     * @param key Decryption key
     * @return Decrypted data
     */
    public static byte[] aesEcbDecrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The AES key length (16, 24 or 32 bytes) selects AES-128, AES-192 or AES-256. With
        // NoPadding, data must be a multiple of 16 bytes or doFinal throws
        // IllegalBlockSizeException.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        // The lint suppression only silences Android's ECB warning; the transformation is used as
        // written.
        @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * AES CBC mode decryption
     * 
     * @param data Data to be decrypted
     * @param keyv Initialization vector
     * @param key Decryption key
     * @return Decrypted data
     */
    public static byte[] aesCbcDecrypt(byte[] data, byte[] keyv, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv;
        // A null keyv is replaced by a fresh 16-byte array, which Java fills with zeros. A
        // non-null IV must be 16 bytes long.
        if (keyv == null) {
            iv = new byte[16];
        } else {
            iv = keyv;
        }
        IvParameterSpec perivID = new IvParameterSpec(iv);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, perivID);
        // Without padding, the output length equals the input length and no padding bytes are
        // stripped.
        return cipher.doFinal(data);
    }

    /**
     * DES encryption
     *
     * @param keyByte DES key
     * @param input Data to be encrypted
     * @param iv Initialization vector, if null use ECB mode, otherwise use CBC mode
     * @return Encrypted data
     */
    public static byte[] desEncrypt(byte[] keyByte, byte[] input, byte[] iv) {
        // An 8-byte key is expected. A key of another length makes init throw InvalidKeyException,
        // which is caught below and turned into null.
        SecretKey k = new SecretKeySpec(keyByte, "DES");
        try {
            Cipher c;
            // The iv argument alone selects the mode: null means ECB, and otherwise CBC with that
            // 8-byte IV.
            if (iv == null) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, k);
            } else {
                c = Cipher.getInstance("DES/CBC/NoPadding");
                c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
            }
            // The input must be a multiple of 8 bytes; otherwise doFinal throws
            // IllegalBlockSizeException and the method returns null.
            return c.doFinal(input);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // Every checked failure is printed and turned into null, so callers must check the result
        // for null.
        return null;
    }

    /**
     * ECB encryption: DES for an 8-byte key, Triple DES for a 16 or 24-byte key
     *
     * @param keyByte DES or Triple DES key
     * @param input Data to be encrypted
     * @return Encrypted data
     */
    public static byte[] desEncrypt(byte[] keyByte, byte[] input) {
        // The key length picks the algorithm. An 8-byte key gives single DES ECB; any other length
        // goes to DESede ECB, where a 16-byte key is expanded to K1K2K1.
        return keyByte.length == 8 ? desEncrypt(keyByte, input, null) : desedeEncrypt(keyByte, input, "DESede/ECB/NoPadding", null);
    }

    /**
     * Triple DES ECB mode encryption
     * 
     * @param keyByteHexByte Triple DES key
     * @param decByte Data to be encrypted
     * @return Encrypted data
     */
    public static byte[] tripleDesEncryptEcb(byte[] keyByteHexByte, byte[] decByte) {
        // Builds two-key Triple DES from single DES in encrypt-decrypt-encrypt order, with K1 =
        // key bytes 0-7 and K2 = bytes 8-15. Key bytes past 16 are ignored.
        byte[] enc = desEncrypt(HexUtil.copyBytes(keyByteHexByte, 0, 8), decByte, null);
        // The middle step decrypts with K2. If both halves are equal, the three steps reduce to a
        // single DES encryption with K1.
        byte[] dec  = desDecrypt(HexUtil.copyBytes(keyByteHexByte, 8, 8), enc, null);
        return desEncrypt(HexUtil.copyBytes(keyByteHexByte, 0, 8), dec, null);
    }

    /**
     * Triple DES CBC mode encryption
     * 
     * @param keyByteHexByte Triple DES key
     * @param decByte Data to be encrypted
     * @return Encrypted data
     */
    public static byte[] tripleDesEncryptCbc(byte[] keyByteHexByte, byte[] decByte, byte[] iv) {
        // Only the first 16 key bytes are kept, and desedeEncrypt then appends bytes 0-7 to form
        // K1K2K1. A null iv switches to ECB, which gives the same output as tripleDesEncryptEcb.
        return desedeEncrypt(HexUtil.copyBytes(keyByteHexByte, 0, 16), decByte, iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding", iv);
    }

    /**
     * Triple DES ECB mode decryption
     * 
     * @param keyByteHexByte Triple DES key
     * @param encByte Data to be decrypted
     * @return Decrypted data
     */
    public static byte[] tripleDesDecryptEcb(byte[] keyByteHexByte, byte[] encByte) {
        // Reverses tripleDesEncryptEcb: decrypt with K1, encrypt with K2, then decrypt with K1.
        byte[] dec = desDecrypt(HexUtil.copyBytes(keyByteHexByte, 0, 8), encByte, null);
        byte[] enc = desEncrypt(HexUtil.copyBytes(keyByteHexByte, 8, 8), dec, null);
        return desDecrypt(HexUtil.copyBytes(keyByteHexByte, 0, 8), enc, null);
    }

    /**
     * Triple DES CBC mode decryption
     * 
     * @param keyByteHexByte Triple DES key
     * @param encByte Data to be decrypted
     * @return Decrypted data
     */
    public static byte[] tripleDesDecryptCbc(byte[] keyByteHexByte, byte[] encByte, byte[] iv) {
        // Mirrors tripleDesEncryptCbc, so the same key and IV (or null for ECB) must be used on
        // both sides.
        return desedeDecrypt(HexUtil.copyBytes(keyByteHexByte, 0, 16), encByte, iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding", iv);
    }

    /**
     * AES ECB mode encryption
     * 
     * @param data Data to be encrypted
     * @param key Encryption key
     * @return Encrypted data
     */
    public static byte[] aesEcbEncrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Counterpart of aesEcbDecrypt, with the same rule that data must be a multiple of 16
        // bytes.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * AES CBC mode encryption
     * 
     * @param data Data to be encrypted
     * @param keyv Initialization vector
     * @param key Encryption key
     * @return Encrypted data
     */
    public static byte[] aesCbcEncrypt(byte[] data, byte[] keyv, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] iv;
        // This uses the same null-IV fallback as aesCbcDecrypt, so data encrypted here with a null
        // IV decrypts there with a null IV.
        if (keyv == null) {
            iv = new byte[16];
        } else {
            iv = keyv;
        }
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec perivID = new IvParameterSpec(iv);
        @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey,perivID);
        return cipher.doFinal(data);
    }

    /**
     * AES GCM mode encryption
     * 
     * @param data Data to be encrypted
     * @param keyv Initialization vector
     * @param key Encryption key
     * @return Encrypted data
     */
    public static byte[] aesGcmEncrypt(byte[] data, byte[] keyv, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] iv;
        // A null keyv becomes a 16-byte array here too, the same fallback the CBC methods use.
        if (keyv == null) {
            iv = new byte[16];
        } else {
            iv = keyv;
        }
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec perivID = new IvParameterSpec(iv);
        @SuppressLint("GetInstance") Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, perivID);
        return cipher.doFinal(data);
    }

    /**
     * CMAC algorithm implementation
     * 
     * @param key Encryption key
     * @param data Data to authenticate
     * @return MAC result
     */
    public static byte[] aesCmac(byte[] key, byte[] data) {
        // 使用 BouncyCastle 的 KeyParameter
        KeyParameter keyParam = new KeyParameter(key);
        
        // 初始化 AES 引擎
        AESEngine aesEngine = new AESEngine();
        
        // 初始化 CMac 算法，使用 BouncyCastle 的 CMac
        CMac cmac = new CMac(aesEngine);
        
        // 设置密钥参数（初始化 CMac）
        cmac.init(keyParam);
        
        // 更新数据
        cmac.update(data, 0, data.length);
        
        // 生成最终的 MAC 值
        byte[] cmacResult = new byte[cmac.getMacSize()];
        // getMacSize returns the AES block size, 16 bytes, so cmacResult holds the full,
        // untruncated tag.
        cmac.doFinal(cmacResult, 0);

        return cmacResult;
    }

    /**
     * HMAC-SHA256 algorithm implementation
     * 
     * @param key HMAC key
     * @param bytes Data to authenticate
     * @return MAC result
     */
    public static byte[] hmacSha256(byte[] key, byte[] bytes) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac hmac = Mac.getInstance("HmacSHA256");
        // The key spec reuses the Mac's own algorithm name. HMAC accepts any key length, and the
        // result is always 32 bytes.
        hmac.init(new SecretKeySpec(key, hmac.getAlgorithm()));

        return hmac.doFinal(bytes);
    }

    /**
     * Pads data to a multiple of 8 bytes; every pad byte holds the pad length
     * (a full block of 8 is added when the length is already a multiple of 8)
     * 
     * @param data Data to be padded
     * @return Padded data
     */
    public static byte[] pkcs5Padding(byte[] data) {
        int length = data.length;
        // padLength is always 1 to 8. A 13-byte input gives 13 % 8 = 5, pad 3, and a 16-byte
        // result ending in three 0x03 bytes. A 16-byte input gives pad 8 and a 24-byte result, and
        // an empty array gives eight 0x08 bytes.
        int padLength = 8 - length % 8;
        int paddedLength = length + padLength;
        byte[] padded = new byte[paddedLength];
        System.arraycopy(data, 0, padded, 0, length);
        // length is reused as the write index, starting right after the copied data.
        for (; length < paddedLength; length++) {
            padded[length] = (byte) padLength;
        }
        return padded;
    }

    /**
     * DESede encryption
     * 
     * @param keyByte DESede key
     * @param input Data to be encrypted
     * @param transMode Transformation mode
     * @param iv Initialization vector
     * @return Encrypted data
     */
    public static byte[] desedeEncrypt(byte[] keyByte, byte[] input, String transMode, byte[] iv) {
        // A 16-byte key is extended with its own first 8 bytes to 24 bytes (K1K2K1). A 24-byte key
        // passes unchanged, and any other length goes to the provider as given.
        if (keyByte.length == 16) {
            // a double-length key is K1K2K1
            keyByte = HexUtil.concatTwo(keyByte, HexUtil.copyBytes(keyByte, 0, 8));
        }
        SecretKey k = new SecretKeySpec(keyByte, "DESede");
        try {
            // The caller supplies transMode, and iv is passed only when it is non-null, so an ECB
            // transformation must be given a null iv.
            Cipher c = Cipher.getInstance(transMode);
            if (null != iv) {
                c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
            } else {
                c.init(Cipher.ENCRYPT_MODE, k);
            }
            return c.doFinal(input);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // As in desEncrypt, any failure prints a stack trace and returns null.
        return null;
    }

    /**
     * DESede decryption
     * 
     * @param keyByte DESede key
     * @param input Data to be decrypted
     * @param transMode Transformation mode
     * @param iv Initialization vector
     * @return Decrypted data
     */
    public static byte[] desedeDecrypt(byte[] keyByte, byte[] input, String transMode, byte[] iv) {
        // The key expansion matches desedeEncrypt, so one 16-byte key works for both directions.
        if (keyByte.length == 16) {
            // a double-length key is K1K2K1
            keyByte = HexUtil.concatTwo(keyByte, HexUtil.copyBytes(keyByte, 0, 8));
        }
        SecretKey k = new SecretKeySpec(keyByte, "DESede");
        try {
            Cipher c = Cipher.getInstance(transMode);
            if (null != iv) {
                c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
            } else {
                c.init(Cipher.DECRYPT_MODE, k);
            }
            return c.doFinal(input);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * DES decryption
     * 
     * @param keyByte DES key
     * @param input Data to be decrypted
     * @param iv Initialization vector, if null use ECB mode, otherwise use CBC mode
     * @return Decrypted data
     */
    public static byte[] desDecrypt(byte[] keyByte, byte[] input, byte[] iv) {
        SecretKey k = new SecretKeySpec(keyByte, "DES");
        try {
            Cipher c;
            // The mode choice mirrors desEncrypt, so the same iv, or null, must be used on both
            // sides.
            if (iv == null) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(Cipher.DECRYPT_MODE, k);
            } else {
                c = Cipher.getInstance("DES/CBC/NoPadding");
                c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
            }
            return c.doFinal(input);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
