/*
 * Wraps BlockCipher around two hex-string keys: the primary key set by the constructor and a
 * secondary key that is never reassigned. Every public method builds a new CipherState and
 * BlockCipher. It sets the mode and initialises the key schedule from the primary key bytes, then
 * processes the data. The secondary key bytes are passed as the second argument to process, except
 * in decryptOneKey, which uses processSingle. mac chains calls by feeding each output back in as
 * that argument. Any exception is printed and the method returns null, so callers must check for
 * null.
 */
package com.dorvafen.ysdk.device.pinpad.cipher;

import app.codec.ByteUtils;

import java.util.Arrays;

public class PinCipher {
    /**
     * The only constructor overwrites this initializer, so callers never see it.
     */
    private String primaryKey = "11111111111111111111111111111111"; /* 初始化密钥 */
    /**
     * Decoded afresh on every call; encrypt, decrypt and mac all depend on it, so changing it
     * changes every result except decryptOneKey.
     */
    private String secondaryKey = "00000000000000000000000000000000";  /* 初始化密钥*/


    /**
     * The hex string is not checked here, so a bad key only surfaces later, as a null result from
     * the methods.
     */
    public PinCipher(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * 加密方法
     * @param src: 加密源
     */
    public byte[] encrypt(byte[] src) {
        try {
            /* 算法状态信息 */
            CipherState cipherState = new CipherState();  /* 算法状态 */
            cipherState.mode = 0;    /* 加密模式 */

            byte[] primaryKeyValue = ByteUtils.hexStringToBytes(primaryKey);
            byte[] secondaryKeyValue = ByteUtils.hexStringToBytes(secondaryKey);
            /* 加密 */
            BlockCipher blockCipher = new BlockCipher();
            /* 初始化算法状态的密钥调度 */
            blockCipher.initEncrypt(cipherState, primaryKeyValue);
            // Returns whatever process produces, with no padding or length check here.
            byte[] desKey = blockCipher.process(cipherState, secondaryKeyValue, src);
            return desKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * CBC加密十六进制数据（补0到16字节的倍数），返回最后一块（CBC MAC）
     * @param hex: 加密源
     */
    public byte[] encryptHex(String hex) {
        byte[] src = ByteUtils.hexStringToBytes(hex);
        // Pads with zero bytes up to the next multiple of 16, with a minimum of 16: 20 bytes
        // become 32, 16 stay 16, and 0 become 16.
        byte[] out = encrypt(Arrays.copyOf(src, Math.max(16, (src.length + 15) / 16 * 16)));
        // Keeps only the last 16 bytes of the output, and passes a null failure straight through.
        return out == null ? null : Arrays.copyOfRange(out, out.length - 16, out.length);
    }


    /**
     * 解密方法
     * @param src: 解密源
     */
    public byte[] decrypt(byte[] src) {
        try {
            /* 算法状态信息 */
            CipherState cipherState = new CipherState();  /* 算法状态 */
            cipherState.mode = 1;    /* 解密模式 */

            byte[] primaryKeyValue = ByteUtils.hexStringToBytes(primaryKey);
            byte[] secondaryKeyValue = ByteUtils.hexStringToBytes(secondaryKey);
            /* 解密 */
            BlockCipher blockCipher = new BlockCipher();
            /* 初始化算法状态的密钥调度 */
            blockCipher.initDecrypt(cipherState, primaryKeyValue);
            byte[] desKey = blockCipher.process(cipherState, secondaryKeyValue, src);
            return desKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 解密方法
     * @param src: 解密源
     */
    public byte[] decryptOneKey(byte[] src) {
        try {
            /* 算法状态信息 */
            CipherState cipherState = new CipherState();  /* 算法状态 */
            cipherState.mode = 1;    /* 解密模式 */

            byte[] primaryKeyValue = ByteUtils.hexStringToBytes(primaryKey);
            /* 解密 */
            BlockCipher blockCipher = new BlockCipher();
            /* 初始化算法状态的密钥调度 */
            blockCipher.initDecrypt(cipherState, primaryKeyValue);
            // Uses only the primary key schedule, so the secondary key plays no part in this
            // result.
            byte[] desKey = blockCipher.processSingle(cipherState, src);
            return desKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] mac(String tkCv) {
        try {
            /* 算法状态信息 */

            CipherState cipherState = new CipherState();  /* 算法状态 */
            // The MAC runs in decrypt mode with initDecrypt, not in encrypt mode.
            cipherState.mode = 1;    /* 解密模式 */

            /* 密钥 */
            byte[] mac = ByteUtils.hexStringToBytes(primaryKey);
            byte[] mackey = ByteUtils.hexStringToBytes(secondaryKey);

            // Each 32-hex-character piece is one 16-byte block.
            String[] strings = ByteUtils.splitString(tkCv, 32);
            BlockCipher blockCipher = new BlockCipher();
            blockCipher.initDecrypt(cipherState, mac);
            /* 按32个字符分块，逐块链式计算 */
            for (int i = 0; i < strings.length; i++) {
                byte[] bytes = ByteUtils.hexStringToBytes(strings[i]);
                // Each block's output becomes the next call's second argument; if splitString
                // yields no pieces, the decoded secondary key is returned unchanged.
                mackey = blockCipher.process(cipherState, mackey, bytes);
            }
            return mackey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
