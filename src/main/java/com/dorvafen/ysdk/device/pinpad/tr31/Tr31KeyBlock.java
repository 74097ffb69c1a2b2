/*
 * parse reads the 16-character header and the optional blocks, keeping a KS block's value as the
 * KSN. It then splits the remaining hex into ciphertext and MAC, decrypts and checks the MAC by
 * the version's scheme, and keeps the key bytes. clearKey is set only after the MAC matches, while
 * the KSN is written during the optional-block pass, before any check.
 */
package com.dorvafen.ysdk.device.pinpad.tr31;

import app.codec.ByteUtils;
import app.codec.MacUtil;

import com.dorvafen.ysdk.device.CipherUtil;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * TR-31 (ANSI X9.143) 密钥块解包：A/C 版本用 KBPK 变体（0x45 加密、0x4D MAC），B 版本用 TDES-CMAC 派生，
 * D 版本用 AES-CMAC 派生；明文域 = 2字节密钥位长 + 密钥 + 填充
 */
public class Tr31KeyBlock {
    private ClearKey clearKey;
    private String ksn;

    public Tr31KeyBlock() {
    }

    /**
     * @param block   密钥块（ASCII）
     * @param kbpkHex 密钥块保护密钥（十六进制）
     */
    public void parse(String block, String kbpkHex) throws Exception {
        KeyBlockHeader header = new KeyBlockHeader(block);
        byte[] kbpk = ByteUtils.hexStringToBytes(kbpkHex);
        // 可选块：ID(2) + 长度(2位十六进制，含ID与长度) + 数据
        int pos = 16;
        // Characters 12-13 give the number of optional blocks in decimal. Each block's length is
        // two hex characters covering its ID, length and data, so "KS18" followed by 20 characters
        // yields a 20-character KSN and advances pos by 24.
        int count = Integer.parseInt(block.substring(12, 14));
        for (int i = 0; i < count; i++) {
            int len = Integer.parseInt(block.substring(pos + 2, pos + 4), 16);
            if (OptionalBlocks.KS_PED_TIK_KSN.getOptionId().equals(block.substring(pos, pos + 2))) {
                ksn = block.substring(pos + 4, pos + len);
            }
            pos += len;
        }
        KeyblockType type = header.getKeyblockType();
        if (type == null) {
            throw new Exception("unsupported key block version " + block.charAt(0));
        }
        // MAC length in bytes is 8 for version B, 16 for D and 4 otherwise. Versions 0 and 1 also
        // get 4, but the switch default rejects them.
        int macLen = type == KeyblockType._B_TDEA_KEY_DERIVATION_BINDING ? 8 : type == KeyblockType._D_AES_KEY_DERIVATION ? 16 : 4;
        // Characters 1-4 hold the total block length in decimal. Ciphertext and MAC are hex, so
        // the MAC takes the macLen * 2 characters just before that end, for example 8 bytes as 16
        // characters.
        int end = Integer.parseInt(block.substring(1, 5));
        byte[] hdr = block.substring(0, pos).getBytes(StandardCharsets.US_ASCII);
        byte[] enc = ByteUtils.hexStringToBytes(block.substring(pos, end - macLen * 2));
        byte[] mac = ByteUtils.hexStringToBytes(block.substring(end - macLen * 2, end));
        byte[] clear;
        byte[] calcMac;
        switch (type) {
            case _A_KEY_VARIANT_BINDING:
            case _C_TDEA_KEY_VARIANT_BINDING:
                // For variant binding, the KBPK XORed with 0x45 decrypts in CBC mode with the
                // first 8 header bytes as IV. The KBPK XORed with 0x4D feeds MacUtil.calcCbcMac
                // over header plus ciphertext, and its 8-byte result is cut to 4 bytes.
                clear = CipherUtil.desedeDecrypt(variant(kbpk, 0x45), enc, "DESede/CBC/NoPadding", Arrays.copyOf(hdr, 8));
                byte[] macInput = ByteUtils.concatBytes(hdr, enc);
                byte[] cbcMac = new byte[8];
                MacUtil.calcCbcMac(variant(kbpk, 0x4D), macInput, macInput.length, cbcMac);
                calcMac = Arrays.copyOf(cbcMac, 4);
                break;
            case _B_TDEA_KEY_DERIVATION_BINDING:
                // Derivation binding uses the received MAC as the CBC IV and computes the MAC over
                // header plus plaintext with the derived key for usage 1. The MAC can therefore
                // only be checked after decryption.
                clear = CipherUtil.desedeDecrypt(derive(new DESedeEngine(), kbpk, 0), enc, "DESede/CBC/NoPadding", mac);
                calcMac = cmac(new DESedeEngine(), derive(new DESedeEngine(), kbpk, 1), ByteUtils.concatBytes(hdr, clear));
                break;
            case _D_AES_KEY_DERIVATION:
                clear = CipherUtil.aesCbcDecrypt(enc, mac, derive(new AESEngine(), kbpk, 0));
                calcMac = cmac(new AESEngine(), derive(new AESEngine(), kbpk, 1), ByteUtils.concatBytes(hdr, clear));
                break;
            default:
                throw new Exception("unsupported key block version " + type.getId());
        }
        if (!Arrays.equals(mac, calcMac)) {
            throw new Exception("key block MAC error");
        }
        // The plaintext starts with the key length in bits, big-endian. For example, 0x00 0x80
        // means 128 bits, so bytes 2 to 17 are kept and any padding after them is dropped.
        int bits = ((clear[0] & 0xFF) << 8) | (clear[1] & 0xFF);
        clearKey = new ClearKey(Arrays.copyOfRange(clear, 2, 2 + bits / 8));
    }

    public ClearKey getClearKey() {
        return clearKey;
    }

    /**
     * KS 可选块中的 KSN，无则为 null
     */
    public String getKsn() {
        return ksn;
    }

    private static byte[] variant(byte[] key, int mask) {
        byte[] out = new byte[key.length];
        for (int i = 0; i < key.length; i++) {
            out[i] = (byte) (key[i] ^ mask);
        }
        return out;
    }

    /**
     * 派生 KBEK（usage 0）或 KBAK（usage 1）：CMAC(KBPK, 计数器|用途|00|算法|位长)
     */
    private static byte[] derive(BlockCipher engine, byte[] kbpk, int usage) {
        boolean aes = engine instanceof AESEngine;
        // The algorithm byte is 2, 3 or 4 for AES keys of 16, 24 or 32 bytes. For TDES it is 0 for
        // a 16-byte key and 1 for any other length.
        int alg = aes ? kbpk.length / 8 : (kbpk.length == 16 ? 0 : 1);
        int bits = kbpk.length * 8;
        byte[] key = new byte[0];
        // CMAC outputs for counters 1, 2 and so on are joined until they cover the KBPK length. A
        // 32-byte AES KBPK takes two 16-byte outputs, and a 24-byte TDES KBPK takes three 8-byte
        // outputs.
        for (int counter = 1; key.length < kbpk.length; counter++) {
            byte[] data = {(byte) counter, 0, (byte) usage, 0, 0, (byte) alg, (byte) (bits >> 8), (byte) bits};
            key = ByteUtils.concatBytes(key, cmac(engine, kbpk, data));
        }
        return Arrays.copyOf(key, kbpk.length);
    }

    private static byte[] cmac(BlockCipher engine, byte[] key, byte[] data) {
        CMac cmac = new CMac(engine);
        cmac.init(new KeyParameter(key));
        cmac.update(data, 0, data.length);
        byte[] out = new byte[cmac.getMacSize()];
        cmac.doFinal(out, 0);
        return out;
    }

    /**
     * 解出的明文密钥
     */
    public static class ClearKey {
        private final byte[] key;

        ClearKey(byte[] key) {
            this.key = key;
        }

        public String toHexString() {
            return ByteUtils.toHexString(key);
        }
    }
}
