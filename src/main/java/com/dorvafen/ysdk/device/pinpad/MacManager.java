/*
 * Computes an 8-byte MAC over data, dispatching on macType to a MacUtil routine. The key starts as
 * the MKSK key for the shifted id. It is replaced by the AP store key when config sets useAPkey,
 * or otherwise by a DUKPT MAC key when BusinessType reports support. Types 5 and 6 pass the
 * shifted id to MacUtil instead of key bytes. Null means null data, an id out of range, a failed
 * routine or an unknown type.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.os.Bundle;
import android.util.Log;

import app.codec.ByteUtils;
import app.codec.DukptMacKeys;
import app.codec.MacUtil;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;

public class MacManager {
    /**
     * Return mac  data
     *
     * @param macType   0：ECB, 5: SM_ECB, 6: SM_CBC Mac.
     * @param data      message for mac.
     */
    public static byte[] calcMac(int mkskKeyId, int macType, int keyType, byte[] data, Bundle config) {
        // The id is incremented before the check and the key lookup. The AP store path subtracts
        // 1 again. After the shift, the check accepts caller ids -2 to 99.
        mkskKeyId += 1;
        if (!(mkskKeyId >= -1 && mkskKeyId <= 100 && data != null)) return null;
        // The MKSK key is fetched even when the branches below replace it.
        byte[] macKey = MacUtil.getKey(mkskKeyId).getKeyData();
        // A null config throws here.
        if (config.getBoolean("useAPkey", false)) {
            // Reads the AP store at the caller's own id. For example, caller id 4 becomes 5 and
            // then reads slot 4. An empty slot leaves macKey null.
            macKey = PinpadKeyStore.readKey(mkskKeyId-1);
        } else if (BusinessType.isSupportedType()) {
            // Uses index 0 when the config has no dukpt_key_index.
            macKey = DukptMacKeys.getDukptMacKey(config.getInt("dukpt_key_index", 0));
        }
        if (macType == 0) {
            byte[] mac = {0, 0, 0, 0, 0, 0, 0, 0};
            int ret = MacUtil.calcDesMac(macKey, data, data.length, mac);
            Logger.debugLong("getMac", "ret=" + ret);
            if (ret != 0) {
                return null;
            }
            Logger.debugBytes("ECB getMac  mac=", mac);
            return mac;

        } else if (macType == 1) {

            byte[] mac = new byte[8];
            Logger.debugLong("getMac", "MKSKKeyId="
                    + mkskKeyId);
            Logger.debugBytes("getMac", data);
            int ret = MacUtil.calcDoubleDesMac(macKey, data, data.length, mac);

            Logger.debugLong("getMac From x919", "ret=" + ret);
            Logger.debugBytes("CBC getMac  mac=", mac);
            if (ret != 0) {
                return null;
            }
            return mac;
        } else if (macType == 2) {
            byte[] mac = new byte[8];
            Logger.debugLong("getMac", "MKSKKeyId="
                    + mkskKeyId);
            Logger.debugBytes("getMac", data);
            int ret = MacUtil.calcCbcMac(macKey, data, data.length, mac);
            Logger.debugLong("getMac", "ret=" + ret);
            Logger.debugBytes("CBC getMac  mac=", mac);
            if (ret != 0) {
                return null;
            }
            return mac;
        } else if (macType == 3) {
            byte[] mac = new byte[8];
            Logger.debugLong("getMac", "MKSKKeyId="
                    + mkskKeyId);
            Logger.debugBytes("getMac", data);
            int ret = MacUtil.calcDesMacLogged(macKey, data, data.length, mac);
            Logger.debugLong("getMac", "ret=" + ret);
            Logger.debugBytes("CBC getMac  mac=", mac);
            if (ret != 0) {
                return null;
            }
            return mac;
        } else if (macType == 4) {
            byte[] mac = new byte[8];
            // Type 4 returns mac without checking calcX919Mac's result.
            MacUtil.calcX919Mac(macKey, data, data.length, mac);
            return mac;
        } else if (macType == 6) {
            byte[] mac = new byte[8];
            // Type 6 uses the shifted id and not macKey, so useAPkey and the DUKPT branch do not
            // affect it.
            if (MacUtil.encryptBlockWithKey(mkskKeyId, data, data.length, mac) != 0) {
                return null;
            }
            Log.d("MacManager", "get SM4_CBC Mac:" + ByteUtils.toHexString(mac));
            return mac;
        } else if (macType == 5) {
            byte[] mac = new byte[8];
            if (MacUtil.calcSm4Mac(mkskKeyId, data, data.length, mac) != 0) {
                return null;
            }
            Log.d("MacManager", "get SM4_ECB Mac:" + ByteUtils.toHexString(mac));
            return mac;
        }
        // Any macType other than 0 to 6 returns null.
        return null;
    }
}
