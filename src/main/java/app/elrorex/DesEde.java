/*
 * Decrypts a buffer with Triple DES in ECB mode without padding through the Bouncy Castle
 * provider, returning a buffer as long as the input.
 */
package app.elrorex;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DesEde {
    public DesEde() {
    }

    public static byte[] decrypt(byte[] key, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        SecretKeySpec desKey = new SecretKeySpec(key, "DES");
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding", new BouncyCastleProvider());
        // Mode 2 is Cipher.DECRYPT_MODE. With NoPadding the source length must be a multiple of 8
        // bytes, or the cipher throws IllegalBlockSizeException.
        cipher.init(2, desKey);
        byte[] dst = new byte[cipher.getOutputSize(src.length)];
        // update writes the decrypted blocks and doFinal flushes any remainder after them, so dst
        // is filled by both calls together.
        int bytesDecrypted = cipher.update(src, 0, src.length, dst, 0);
        cipher.doFinal(dst, bytesDecrypted);
        return dst;
    }
}
