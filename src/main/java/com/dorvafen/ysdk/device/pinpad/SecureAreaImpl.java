/*
 * Guards working-key operations with two checks: the caller's package and a challenge-response
 * step. The singleton keeps one current challenge from the pinpad random source. A client fetches
 * it with OclsecureRandom and sends it back RSA-encrypted. verifyChallenge decrypts it with the
 * private key read once from key slot 115 and compares the result with the stored challenge.
 * Loading a working key and encrypting or decrypting with one both need a matching challenge. Each
 * of these calls that returns normally replaces the challenge, so one encrypted challenge serves
 * one operation.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.os.Binder;
import android.util.Log;

import com.dorvafen.optimization.cipher.Sipher;
import com.dorvafen.yapi.device.pinpad.SecureArea;
import com.dorvafen.ysdk.DeviceService;

import app.codec.ByteUtils;
import app.codec.PrefsHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecureAreaImpl extends SecureArea.Stub {

    private static SecureAreaImpl instance;
    private boolean running = false;
    /**
     * Taken when the singleton is built, so a challenge exists before OclsecureRandom is first
     * called; every OclsecureRandom call overwrites it.
     */
    private byte[] challenge = PinPadServiceImpl.getInstance().getRandom();
    private String tag = SecureAreaImpl.class.getSimpleName();

    /**
     * Read once at construction and used only as the RSA private key for decrypting challenges.
     */
    private final byte[] rsaKey = PinpadKeyStore.readKey(115);

    private SecureAreaImpl() {
    }

    /**
     * Synchronized lazy creation, so concurrent binder calls share one instance and therefore one
     * challenge.
     */
    public static synchronized SecureAreaImpl getInstance() {
        if(null==instance) {
            instance = new SecureAreaImpl();
        }
        return instance;
    }


    //
    // OCT 接口
    //

    private boolean loadWkey(int wkeyIndex, byte[] octopusRand, byte[] priKeyData,int keyEccInfo, int keyEccAppid) {

        // The caller check runs before the challenge check. On success, the key-type flag is saved
        // in the "octopus" preferences under the decimal string of wkeyIndex, and then the key
        // bytes are written. encryptWithWkey later reads this flag to choose DES or triple DES for
        // that index. The flag is saved even if the key write then fails.
        if( isAllowedCaller() && verifyChallenge(octopusRand) ) {
            PrefsHelper.putPrefInt(DeviceService.serviceContext, "octopus",
                    "" + wkeyIndex,
                    keyEccInfo);
            return storeKey( wkeyIndex, priKeyData);
        }

        return  false;
    }



    /**
     * 验证调用者类型 是否为 OCT
     */
    private boolean isAllowedCaller() {

        boolean result = false;
        // Every package sharing the calling UID is checked; the caller passes if any one of them
        // is in the fixed list of three package names.
        String[] pkgs = DeviceService.serviceContext.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        for (String pkg : pkgs){
            if ("com.octopuscards.reader.mf919".equals(pkg) ||
                    "com.dorvafen.autotest".equals(pkg) ||
                    "com.dorvafen.ysdk.sample".equals(pkg) ) {
                result = true;
            }
        }

        return  result;
    }

    /**
     * 用私钥 验证服务端 挑战
     */
    private boolean verifyChallenge(byte[] octopusRand) {

        byte[] clearRand = new byte[0];
        try {
            Sipher aglo = new Sipher();
            aglo.setAlgorithm(Sipher.Algorithm.RSA);
            aglo.setMode(Sipher.Mode.None);
            aglo.setPadding(Sipher.Padding.PKCS1Padding);
            aglo.setPrivateKey(rsaKey);
            aglo.setData(octopusRand);

            // RSA with PKCS#1 padding: octopusRand must be the current challenge encrypted with
            // the public key matching rsaKey.
            byte[] temp = aglo.decrypt();

            clearRand = temp;

        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The two values are compared as hex strings, so length and content must both match;
        // exceptions above are only printed, so callers see just the boolean.
        String verifyString = ByteUtils.toHexString(clearRand);
        return ByteUtils.toHexString(challenge).equals(verifyString);
    }

    private void refreshChallenge() {
        OclsecureRandom();
    }


	@Override
	public byte[] OclEncByWkey(int wkeyIndex,
			byte[] octopusRand, 
			byte[] data,
			int encRandNumBitlen, int encMode) {
    	byte[] rsaBlock = null;
        try {
            Log.i(tag, "OclEncByWkey");
            rsaBlock = encryptWithWkey(wkeyIndex, octopusRand, data, encRandNumBitlen, encMode);

            // Reached only when encryptWithWkey returns without throwing; the challenge is then
            // replaced whether or not a result was produced.
            refreshChallenge();
            return rsaBlock;
        } catch(Exception e) {
            return null;
        }

	}


    /**
     * Wkey 加解密 byte 数据
     */
	public byte[] encryptWithWkey(int wkeyIndex,
			byte[] octRand, 
			byte[] randomData,
			int encryptedRandNumBitLen, int encMode)
    throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {


        if(verifyChallenge(octRand)) {
            int eccInfo = PrefsHelper.getPrefInt(DeviceService.serviceContext, "octopus",
                    "" + wkeyIndex, -1);
            Sipher s = new Sipher();

            // A stored flag of 1 selects single DES; any other value, including -1 when no flag
            // was saved for this index, selects triple DES.
            s.setAlgorithm( 1 == eccInfo ? Sipher.Algorithm.DES : Sipher.Algorithm.DES_Triple );

            s.setMode( Sipher.Mode.ECB );
            s.setKey( getKeyData(wkeyIndex) );
            // ECB without padding, so randomData must be a whole number of 8-byte DES blocks.
            s.setPadding( Sipher.Padding.NoPadding );
            s.setData( randomData );

            // 1 for 加密， 2 for 解密
            if(1==encMode) {
                return s.encrypt();
            } else if(2==encMode) {
                return s.decrypt();
            }

        }
        // Reached when the challenge does not match, or when encMode is neither 1 nor 2.
        return  null;
    }


    /**
     * 读取密钥
     */
    protected byte[] getKeyData(int index) {
        if( isAllowedCaller() ) {
            return PinpadKeyStore.readKey(index);
        } else {
            return null;
        }
    }

    /**
     * 保存密钥
     */
    protected boolean storeKey(int keyIdx, byte[] keyData) {
        // A write counts as successful only when PinpadKeyStore.writeKey returns 1.
        return isAllowedCaller() && 1==PinpadKeyStore.writeKey(keyIdx, keyData);
    }

	@Override
	public boolean loadOclEncryptWkey(int wkeyIndex,
			byte[] octopusRand, 
			byte[] priKeyData,
			int keyEccInfo, 
			int keyEccAppid) {
        Log.i(tag, "loadOclEncryptWkey");
        boolean ret = loadWkey(wkeyIndex, octopusRand, priKeyData, keyEccInfo, keyEccAppid);

        // Replaced after every load attempt, successful or not, so the same encrypted challenge
        // cannot be used for a second call.
        refreshChallenge();
		return ret;
	}

	@Override
	public byte[] OclsecureRandom() {
        Log.i(tag, "OclsecureRandom");
		// The new random value becomes the only challenge verifyChallenge will accept.
		challenge = PinPadServiceImpl.getInstance().getRandom();
		return challenge;
	}
}
