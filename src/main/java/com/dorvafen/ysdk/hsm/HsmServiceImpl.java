/*
 * Offers RSA encryption with a public key and decryption with a private key over the Hsm binder
 * stub, passing both to RsaHelper.
 */
package com.dorvafen.ysdk.hsm;

import com.dorvafen.optimization.cipher.RsaHelper;
import com.dorvafen.yapi.device.hsm.Hsm;

public class HsmServiceImpl extends Hsm.Stub {
    private static HsmServiceImpl instance;

    public synchronized static HsmServiceImpl getInstance() {
        if (instance == null) {
            instance = new HsmServiceImpl();
        }

        return instance;
    }

    @Override
    public byte[] encryptPubKey(byte[] data, byte[] key) {
        try {
            // RsaHelper takes the key first, the reverse of this method's parameter order.
            return RsaHelper.encryptWithPublicKey(key, data);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public byte[] decryptPriKey(byte[] data, byte[] key) {
        try{
            return RsaHelper.decryptWithPrivateKey(key, data);
        } catch (Exception e) {
            return null;
        }

    }

}
