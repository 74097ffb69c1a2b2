/*
 * Computes MACs over byte messages in several schemes. Each scheme first reduces the message to
 * one chain value, either by XOR-folding byte x into position x % blocksize or by CBC-style
 * chaining that encrypts after every 8-byte block. The DES-based methods do all cipher work
 * through TripleDesUtil and use the caller's dstbuf both as scratch space and as the result. The
 * PinCipher-based methods fetch key bytes from the device by index through getKey. Each MAC method
 * returns 0, so results arrive only in the output array.
 */
package app.codec;

import android.util.Log;

import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.cipher.PinCipher;
import com.dorvafen.ysdk.device.ByteUtil2;
import com.dorvafen.ysdk.device.HexUtil;

import dorvafen.hardware.MFGetKey;

public class MacUtil {

    /**
     * Fills a fresh MFGetKey from HardwareCommands.device for the given index; callers read the
     * raw key bytes with getKeyData.
     */
    public static MFGetKey getKey(int nkeyindex) {
        MFGetKey mfgetkey = new MFGetKey();
        HardwareCommands.device.getKey(mfgetkey, nkeyindex);
        return mfgetkey;
    }

    /**
     * Both the stored key and inmsg are passed to PinCipher as hex strings, and the first 16 bytes
     * of the result go to outmsg, which needs room for them.
     */
    public static int encryptBlockWithKey(int nKeyType, byte[] inmsg, int len, byte[] outmsg) {
        MFGetKey mfgetkey = getKey(nKeyType);
        byte[] key = mfgetkey.getKeyData();
        PinCipher pinCipher = new PinCipher(ByteUtils.toHexString(key));
        byte xorbyte[] = pinCipher.encryptHex(ByteUtils.toHexString(inmsg));
        BytesUtil.memcpy(outmsg, xorbyte, 16);
        return 0;
    }

    public static int calcSm4Mac(int nKeyIndex, byte[] inmsg, int len, byte[] outmsg) {
        byte[] data1 = new byte[16];
        byte[] data = new byte[32];

        MFGetKey mfgetkey = getKey(nKeyIndex);
        byte[] key = mfgetkey.getKeyData();

        for (int i = 0; i < 16; i++) {
            data1[i] = 0;
        }

        // Folds the message into 16 bytes with byte x landing at x % 16, so a 20-byte message XORs
        // bytes 16..19 onto positions 0..3.
        for (int x = 0; x < len; x++)
            data1[x % 16] ^= inmsg[x];

        // 16 bytes -> 32 ASCII hex characters
        BytesUtil.bcdToAscii(data1, 0, 32, 0, data, 0);
        PinCipher pinCipher = new PinCipher(ByteUtils.toHexString(key));
        byte xordata[] = pinCipher.encrypt(data);
        Log.d("Security", "calcMacSm4UPay xorstr:" + ByteUtils.toHexString(data));
        Log.d("Security", "calcMacSm4UPay encryptXOR:" + ByteUtils.toHexString(xordata));


        // In the second round, the upper 16 hex characters XORed with the first cipher output
        // replace the lower half. The upper half stays as it was when all 32 bytes are encrypted
        // again.
        for (int i = 0; i < 16; i++)
            data[i] = (byte) (data[i + 16] ^ xordata[i]);
        byte xordata1[] = pinCipher.encrypt(data);
        Log.d("Security", "calcMacSm4UPay xordata:" + ByteUtils.toHexString(xordata1));
        // Only eight hex digits of the second output reach outmsg, as ASCII.
        BytesUtil.bcdToAscii(xordata1, 0, 8, 0, outmsg, 0);
        return 0;
    }

    /**
     * Folds msg into 8 bytes, expands the fold to 16 hex characters, encrypts the first 8, XORs
     * that with the last 8, encrypts again and writes 8 hex digits. dstbuf must be exactly 8
     * bytes, because encryptEcbInto copies dstbuf.length bytes out of an 8-byte ciphertext. dstbuf
     * also holds the first-round result before the final characters overwrite it.
     */
    public static int calcDesMac(byte[] keyval, byte[] msg, int len, byte[] dstbuf) {
        byte data1[] = new byte[8];
        byte data[] = new byte[17];
        Log.d("mfmac", "---------------------------------------------------");
        for (int i = 0; i < 8; i++)
            data1[i] = 0;
        for (int x = 0; x < len; x++)
            data1[x % 8] ^= msg[x];
        BytesUtil.bcdToAscii(data1, 0, 16, 0, data, 0);
        TripleDesUtil.encryptEcbInto(data, 8, keyval, dstbuf);
        for (int i = 0; i < 8; i++)
            data[i] = (byte) (data[i + 8] ^ dstbuf[i]);
        TripleDesUtil.encryptEcbInto(data, 8, keyval, data1);
        BytesUtil.bcdToAscii(data1, 0, 8, 0, dstbuf, 0);
        return 0;
    }

    /**
     * Same steps as calcDesMac, but with CBC under iv. For one 8-byte block that is ECB of the
     * block XORed with iv, and each call restarts from the same iv.
     */
    public static int calcDesMacIv(byte[] keyval, byte[] msg, int len, byte[] dstbuf, byte[] iv) {
        byte data1[] = new byte[8];
        byte data[] = new byte[17];
        Log.d("mfmac", "---------------------------------------------------");
        for (int i = 0; i < 8; i++)
            data1[i] = 0;
        for (int x = 0; x < len; x++)
            data1[x % 8] ^= msg[x];
        BytesUtil.bcdToAscii(data1, 0, 16, 0, data, 0);
        TripleDesUtil.encryptCbcInto(data, 8, keyval, dstbuf, iv);
        for (int i = 0; i < 8; i++)
            data[i] = (byte) (data[i + 8] ^ dstbuf[i]);
        TripleDesUtil.encryptCbcInto(data, 8, keyval, data1, iv);
        BytesUtil.bcdToAscii(data1, 0, 8, 0, dstbuf, 0);
        return 0;
    }

    /**
     * Doubling each 8-byte half of keyval gives the keys K1K1 and K2K2. Triple DES with equal
     * halves acts as single DES, so the chain runs under K1 and the finish decrypts under K2, then
     * re-encrypts under K1.
     */
    public static int calcDoubleDesMac(byte[] keyval, byte[] msg, int len, byte[] dstbuf) {
        byte xordata[] = new byte[8];
        byte lkeyval[] = new byte[16];
        byte rkeyval[] = new byte[16];
        int i, x;
        for (i = 0; i < 8; i++) {
            lkeyval[i] = keyval[i];
            lkeyval[i + 8] = keyval[i];
            rkeyval[i] = keyval[8 + i];
            rkeyval[i + 8] = keyval[8 + i];
        }

        // A short last block XORs in only its real bytes, which is the same as zero padding. For
        // example, len 10 gives two rounds, and the second mixes in only msg[8] and msg[9].
        for (x = 0; x < len; x += 8) {
            for (i = 0; i < 8; i++) {
                if (x + i < len)
                    xordata[i] ^= msg[x + i];
            }
            Log.d("Security", "xordata[" + i + "]" + HexUtil.bytesToHex(xordata));
            TripleDesUtil.encryptEcbInto(xordata, 8, lkeyval, dstbuf);//加密一次
            Log.d("Security", "mac " + HexUtil.bytesToHex(dstbuf));
            System.arraycopy(dstbuf, 0, xordata, 0, 8);
        }


        TripleDesUtil.decryptEcbInto(dstbuf, 8, rkeyval, xordata);//解密一次
        Log.d("Security", "decrypt " + HexUtil.bytesToHex(xordata));

        TripleDesUtil.encryptEcbInto(xordata, 8, lkeyval, dstbuf);//加密一次

        Log.d("Security", "encrypt " + HexUtil.bytesToHex(dstbuf));
        return 0;
    }

    public static int calcX919Mac(byte[] keyval, byte[] msg, int len, byte[] dstbuf) {
        byte keybyte1[] = java.util.Arrays.copyOf(keyval, 8);
        byte keybyte2[] = java.util.Arrays.copyOfRange(keyval, 8, 16);
        // The last block is always kept for the three-step finish: len 20 gives num 2 and lastlen
        // 4, while len 16 gives num 1 and lastlen 8.
        int lastlen = len % 8;
        int num = len / 8;
        if (lastlen == 0) {
            lastlen = 8;
            num--;
        }

        byte mac[] = new byte[8];

        for (int i = 0; i < num; i++) {
            byte macdata[] = java.util.Arrays.copyOfRange(msg, i * 8, (i + 1) * 8);
            mac = ByteUtil2.xor(macdata, mac, 8);
            mac = TripleDesUtil.encrypt3des(mac, keybyte1);
        }

        byte lastbytes[] = new byte[8];
        byte val[] = java.util.Arrays.copyOfRange(msg, len - lastlen, len);
        for (int i = 0; i < val.length; i++) {
            lastbytes[i] = val[i];
        }
        lastbytes = ByteUtil2.xor(lastbytes, mac, 8);
        // On the zero-padded last block, the left half encrypts, the right half decrypts and the
        // left half encrypts again; only the first 8 bytes reach dstbuf.
        lastbytes = TripleDesUtil.encrypt3des(lastbytes, keybyte1);
        lastbytes = TripleDesUtil.decrypt3des(lastbytes, keybyte2);
        lastbytes = TripleDesUtil.encrypt3des(lastbytes, keybyte1);
        Logger.debugBytes("mac", lastbytes);
        BytesUtil.memcpy(dstbuf, lastbytes, 8);
        return 0;
    }

    /**
     * As calcDoubleDesMac, but each one-block CBC call restarts from iv, so iv is XORed in before
     * each encryption and after each decryption.
     */
    public static int calcDoubleDesMacIv(byte[] keyval, byte[] msg, int len, byte[] dstbuf, byte[] iv) {
        byte xordata[] = new byte[8];
        byte lkeyval[] = new byte[16];
        byte rkeyval[] = new byte[16];
        int i, x;
        for (i = 0; i < 8; i++) {
            lkeyval[i] = keyval[i];
            lkeyval[i + 8] = keyval[i];
            rkeyval[i] = keyval[8 + i];
            rkeyval[i + 8] = keyval[8 + i];
        }

        for (x = 0; x < len; x += 8) {
            for (i = 0; i < 8; i++) {
                if (x + i < len)
                    xordata[i] ^= msg[x + i];
            }
            Log.d("Security", "xordata[" + i + "]" + HexUtil.bytesToHex(xordata));
            TripleDesUtil.encryptCbcInto(xordata, 8, lkeyval, dstbuf, iv);//加密一次
            Log.d("Security", "mac " + HexUtil.bytesToHex(dstbuf));
            System.arraycopy(dstbuf, 0, xordata, 0, 8);
        }

        TripleDesUtil.decryptCbcInto(dstbuf, 8, rkeyval, xordata, iv);//解密一次
        Log.d("Security", "decrypt " + HexUtil.bytesToHex(xordata));
        TripleDesUtil.encryptCbcInto(xordata, 8, lkeyval, dstbuf, iv);//加密一次
        Log.d("Security", "encrypt " + HexUtil.bytesToHex(dstbuf));
        return 0;
    }

    /**
     * Plain CBC-MAC with no final transformation: the last ciphertext left in dstbuf is the
     * result. With len 0 the loop never runs and dstbuf is left unchanged.
     */
    public static int calcCbcMac(byte[] keyval, byte[] msg, int len, byte[] dstbuf) {
        byte xordata[] = new byte[8];


        int i, x;

        for (x = 0; x < len; x += 8) {
            for (i = 0; i < 8; i++) {
                if (x + i < len)
                    xordata[i] ^= msg[x + i];
            }
            TripleDesUtil.encryptEcbInto(xordata, 8, keyval, dstbuf);//加密一次
            System.arraycopy(dstbuf, 0, xordata, 0, 8);
        }

        return 0;
    }

    /**
     * As calcCbcMac, but iv is XORed into every block before encryption.
     */
    public static int calcCbcMacIv(byte[] keyval, byte[] msg, int len, byte[] dstbuf, byte[] iv) {
        byte xordata[] = new byte[8];


        int i, x;

        for (x = 0; x < len; x += 8) {
            for (i = 0; i < 8; i++) {
                if (x + i < len)
                    xordata[i] ^= msg[x + i];
            }
            TripleDesUtil.encryptCbcInto(xordata, 8, keyval, dstbuf, iv);//加密一次
            System.arraycopy(dstbuf, 0, xordata, 0, 8);
        }

        return 0;
    }


    /**
     * Single-round variant: the 8-byte fold is encrypted once with no hex expansion, and the raw
     * ciphertext is the MAC.
     */
    public static int calcDesMacLogged(byte[] keyval, byte[] msg, int len, byte[] dstbuf) {
        byte data1[] = new byte[8];
        for (int x = 0; x < len; x++)
            data1[x % 8] ^= msg[x];
        BytesUtil.logHex("mfmac", "xordata:", data1, 8);
        TripleDesUtil.encryptEcbInto(data1, 8, keyval, dstbuf);
        BytesUtil.logHex("mfmac", "mac:", dstbuf, 8);
        return 0;
    }

    /**
     * As calcDesMacLogged, but the single encryption is of the fold XORed with iv.
     */
    public static int calcDesMacLoggedIv(byte[] keyval, byte[] msg, int len, byte[] dstbuf, byte[] iv) {
        byte data1[] = new byte[8];
        for (int x = 0; x < len; x++)
            data1[x % 8] ^= msg[x];
        BytesUtil.logHex("mfmac", "xordata:", data1, 8);
        TripleDesUtil.encryptCbcInto(data1, 8, keyval, dstbuf, iv);
        BytesUtil.logHex("mfmac", "mac:", dstbuf, 8);
        return 0;
    }


}
