/*
 * Puts two triple-DES back ends behind one set of helpers. ECB work goes to NativeClassMfd, with
 * output sized up to a multiple of 8, and CBC work goes to CipherUtil with no padding. The Into
 * methods copy dstbuf.length bytes from the result, so dstbuf must be no longer than that result,
 * and a null result leaves dstbuf untouched. The prefix helpers zero-pad their input to whole
 * 8-byte blocks before encrypting or decrypting.
 */
package app.codec;

import com.dorvafen.emv.NativeClassMfd;
import com.dorvafen.ysdk.device.CipherUtil;

public class TripleDesUtil {

    /**
     * ECB模式解密
     *
     * @param srcbuf 要解密的数据
     * @param len    要解密的数据长度
     * @param keyval 密钥
     * @param dstbuf 存放解密后的数据
     */
    public static void decryptEcbInto(byte[] srcbuf, int len, byte[] keyval, byte[] dstbuf) {
        byte[] centbuf = decryptEcb(srcbuf, len, keyval);
        if (centbuf != null) {
            System.arraycopy(centbuf, 0, dstbuf, 0, dstbuf.length);
        }
    }

    /**
     * ECB模式解密
     *
     * @param srcbuf 要解密的数据
     * @param len    要解密的数据长度
     * @param keyval 密钥
     * @return 解密后的数据
     */
    public static byte[] decryptEcb(byte[] srcbuf, int len, byte[] keyval) {
        // Copies only the first len bytes, so callers may pass a larger scratch buffer. Any
        // exception from the native call is printed and turns into a null return.
        byte[] centbuf1 = new byte[len];
        System.arraycopy(srcbuf, 0, centbuf1, 0, len);
        byte[] centbuf = null;
        try {
            centbuf = decrypt3des(centbuf1, keyval);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return centbuf;
    }

    /**
     * ECB模式3DES解密
     *
     * @param message 待解密数据
     * @param keyval  密钥
     * @return 解密后的数据
     */
    public static byte[] decrypt3des(byte[] message, byte[] keyval) {
        // Rounds the output size up to a multiple of 8, so 5 bytes gives 8 and 16 stays 16; the
        // native routine receives the true message and key lengths.
        int enclen = (message.length + 7) / 8 * 8;
        byte[] dstbuf = new byte[enclen];
        NativeClassMfd.mfs_set_3des(message, dstbuf, message.length, keyval, keyval.length);
        return dstbuf;
    }

    /**
     * CBC模式解密数据
     *
     * @param srcbuf 要解密的数据
     * @param len    要解密的数据长度
     * @param keyval 密钥
     * @param dstbuf 存放解密后的数据
     * @param divVal 初始向量
     */
    public static void decryptCbcInto(byte[] srcbuf, int len, byte[] keyval, byte[] dstbuf, byte[] divVal) {
        byte[] centbuf1 = new byte[len];
        System.arraycopy(srcbuf, 0, centbuf1, 0, len);
        // divVal is the CBC initial vector, and only the first len bytes of srcbuf take part.
        byte[] centbuf = CipherUtil.desedeDecrypt(keyval, centbuf1, "DESede/CBC/NoPadding", divVal);
        if (centbuf != null) {
            System.arraycopy(centbuf, 0, dstbuf, 0, dstbuf.length);
        }
    }

    /**
     * ECB模式加密
     *
     * @param srcbuf 要加密的数据
     * @param len    要加密的数据长度
     * @param keyval 密钥
     * @param dstbuf 存放加密后的数据
     */
    public static void encryptEcbInto(byte[] srcbuf, int len, byte[] keyval, byte[] dstbuf) {
        byte[] centbuf = encryptEcb(srcbuf, len, keyval);
        if (centbuf != null) {
            System.arraycopy(centbuf, 0, dstbuf, 0, dstbuf.length);
        }
    }

    /**
     * ECB模式加密
     *
     * @param srcbuf 要加密的数据
     * @param len    要加密的数据长度
     * @param keyval 密钥
     * @return 加密后的数据
     */
    public static byte[] encryptEcb(byte[] srcbuf, int len, byte[] keyval) {
        // Unlike decryptEcb, this path does not catch exceptions from the native call, so they
        // reach the caller.
        byte[] centbuf1 = new byte[len];
        System.arraycopy(srcbuf, 0, centbuf1, 0, len);
        return encrypt3des(centbuf1, keyval);
    }

    /**
     * ECB模式3DES加密
     *
     * @param message 待加密数据
     * @param keyval  密钥
     * @return 加密后的数据
     */
    public static byte[] encrypt3des(byte[] message, byte[] keyval) {
        int enclen = (message.length + 7) / 8 * 8;
        byte[] dstbuf = new byte[enclen];
        NativeClassMfd.mfs_get_3des(message, dstbuf, message.length, keyval, keyval.length);
        return dstbuf;
    }

    /**
     * CBC模式加密
     *
     * @param srcbuf 要加密的数据
     * @param len    要加密的数据长度
     * @param keyval 密钥
     * @param dstbuf 存放加密后的数据
     * @param divVal 初始向量
     */
    public static void encryptCbcInto(byte[] srcbuf, int len, byte[] keyval, byte[] dstbuf, byte[] divVal) {

        byte[] centbuf1 = new byte[len];
        System.arraycopy(srcbuf, 0, centbuf1, 0, len);
        byte[] centbuf = CipherUtil.desedeEncrypt(keyval, centbuf1, "DESede/CBC/NoPadding", divVal);
        if (centbuf != null) {
            System.arraycopy(centbuf, 0, dstbuf, 0, dstbuf.length);
        }

    }

    /**
     * ECB模式3DES解密（用于以主密钥/KEK解出密钥，及解密模式）
     *
     * @param src 要解密的数据，不足len或8的倍数时补0
     * @param len 要解密的数据长度
     * @param key 密钥
     * @return 解密后的数据
     */
    public static byte[] tdesDecryptPrefix(byte[] src, int len, byte[] key) {
        // Pads first, so a src shorter than len is zero-filled, and len 0 still decrypts one
        // all-zero 8-byte block.
        return decrypt3des(zeroPad(src, len), key);
    }

    /**
     * ECB模式3DES加密（用于计算KCV，及加密模式）
     *
     * @param src 要加密的数据，不足len或8的倍数时补0
     * @param len 要加密的数据长度
     * @param key 密钥
     * @return 加密后的数据
     */
    public static byte[] tdesEncryptPrefix(byte[] src, int len, byte[] key) {
        return encrypt3des(zeroPad(src, len), key);
    }

    /**
     * ECB模式3DES加密（计算KCV、PIN block）
     */
    public static byte[] tdesEncryptBlock(byte[] src, byte[] key) {
        // Encrypts the whole src after zero padding, so a 3-byte src becomes one 8-byte block.
        return tdesEncryptPrefix(src, src.length, key);
    }

    /**
     * ECB模式3DES加密（送往主机的PIN block）
     */
    public static byte[] tdesEncryptPinBlock(byte[] src, byte[] key) {
        return tdesEncryptBlock(src, key);
    }

    /**
     * ECB模式3DES加密（计算KCV），结果按dst长度存入dst
     */
    public static void tdesEncryptInto(byte[] src, int len, byte[] key, byte[] dst) {
        encryptEcbInto(src, len, key, dst);
    }

    /**
     * 取src的前len字节，补0到8的倍数（至少8字节）
     */
    private static byte[] zeroPad(byte[] src, int len) {
        // The size is len rounded up to a multiple of 8 and never below 8, so len 0 or 5 gives 8
        // and len 17 gives 24. Only min(src.length, len) bytes are copied and the rest stay zero.
        byte[] buf = new byte[Math.max(8, (len + 7) / 8 * 8)];
        System.arraycopy(src, 0, buf, 0, Math.min(src.length, len));
        return buf;
    }
}
