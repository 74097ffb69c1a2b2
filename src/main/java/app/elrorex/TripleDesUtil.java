/*
 * Decrypts data in ECB mode by passing it block by block to DesEde.decrypt with a key held in a
 * static field shared by all callers. setKey must run before decryptEcb, since every block reads
 * the key through getKey.
 */
package app.elrorex;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class TripleDesUtil {

	private static byte[] key = null;

	// Processes the data block by block (8 bytes each); a trailing partial block is dropped
	public static byte[] decryptEcb(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
		// For 20 input bytes cnt is 2, so the result is 16 bytes long.
		int cnt = data.length / 8;
		byte[] result = new byte[cnt * 8];
		for (int i = 0; i < cnt; i++) {
			byte[] matrix = new byte[8];
			System.arraycopy(data, i * 8, matrix, 0, 8);
			byte[] decryptData = DesEde.decrypt(getKey(), matrix);
			System.arraycopy(decryptData, 0, result, i * 8, 8);
		}
		return result;
	}

	public static byte[] getKey() {
		return key;
	}

	public static void setKey(byte[] key) {
		TripleDesUtil.key = key;
	}
}
