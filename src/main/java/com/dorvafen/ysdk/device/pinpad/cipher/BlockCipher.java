/*
 * Runs SM4 over one shared BouncyCastle engine. initEncrypt or initDecrypt keys the engine and
 * records the direction in CipherState.mode, then process (CBC) or processSingle (ECB) runs blocks
 * through it. Call an init method before processing, and pass process the same CipherState that
 * was used to key the engine. processSingle never reads the state, so its direction follows the
 * last init call.
 */
package com.dorvafen.ysdk.device.pinpad.cipher;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 分组运算（BouncyCastle SM4Engine），不填充，数据长度须为16的倍数
 */
public class BlockCipher {
    private final SM4Engine engine = new SM4Engine();

    /* 设置加密密钥 */
    public void initEncrypt(CipherState cipherState, byte[] key) {
        cipherState.mode = 0;
        engine.init(true, new KeyParameter(key));
    }

    /* 设置解密密钥 */
    public void initDecrypt(CipherState cipherState, byte[] key) {
        cipherState.mode = 1;
        engine.init(false, new KeyParameter(key));
    }

    /**
     * CBC模式
     * @param iv 16字节初始向量
     */
    public byte[] process(CipherState cipherState, byte[] iv, byte[] in) {
        byte[] out = new byte[in.length];
        // The IV is cloned so the caller's array is left unchanged. The chain then holds the last
        // ciphertext block, so two blocks encrypt as C1 = E(IV XOR P1) and C2 = E(C1 XOR P2).
        byte[] chain = iv.clone();
        for (int off = 0; off < in.length; off += 16) {
            if (cipherState.mode == 0) {
                for (int i = 0; i < 16; i++) {
                    chain[i] ^= in[off + i];
                }
                engine.processBlock(chain, 0, out, off);
                System.arraycopy(out, off, chain, 0, 16);
            } else {
                engine.processBlock(in, off, out, off);
                for (int i = 0; i < 16; i++) {
                    out[off + i] ^= chain[i];
                }
                // Decryption chains the input ciphertext rather than the output, which gives P2 =
                // D(C2) XOR C1 for the next block.
                System.arraycopy(in, off, chain, 0, 16);
            }
        }
        return out;
    }

    /* ECB模式 */
    public byte[] processSingle(CipherState cipherState, byte[] in) {
        byte[] out = new byte[in.length];
        for (int off = 0; off < in.length; off += 16) {
            engine.processBlock(in, off, out, off);
        }
        return out;
    }
}
