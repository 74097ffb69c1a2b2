/*
 * Stores a PedKey as JSON bytes in one PinpadKeyStore slot and reads it back. readKey returns null
 * when the slot is empty or the bytes do not parse. writeKey returns true only when the store
 * answers 1.
 */
package com.dorvafen.ysdk.device.ped;

import com.google.gson.Gson;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.PinpadKeyStore;

public class PedKeyUtil {
    public static PedKey readKey(int keyIndex) {
        try {
            byte[] key = PinpadKeyStore.readKey(keyIndex);
            if (key == null) {
                Logger.errorString("ReadKeyUtil.class", "key read is null");
                return null;
            }
            // Decodes with the platform default charset, which is the same one writeKey's getBytes
            // uses.
            String data = new String(key);
            try {
                // Gson returns null for empty input. getRsaPublicKey then throws
                // NullPointerException, which the catch turns into a null return.
                PedKey pedKey = new Gson().fromJson(data, PedKey.class);
                Logger.debugLong("ReadKeyUtil.class", "rsa public key:" + pedKey.getRsaPublicKey());
                return pedKey;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean writeKey(int keyIndex, PedKey pedKey) {
        try {
            if (pedKey == null) {
                Logger.errorString("ReadKeyUtil.class", "writeKey is null");
                return false;
            }
            String str = new Gson().toJson(pedKey);
            int ret = PinpadKeyStore.writeKey(keyIndex, str.getBytes());
            Logger.warnString("ReadKeyUtil.class", "writeKey ret: " + ret);
            // Any other status from the store gives false.
            if (ret == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
