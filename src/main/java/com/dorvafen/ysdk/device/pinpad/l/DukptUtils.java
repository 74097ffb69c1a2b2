/*
 * Static DUKPT helpers sharing three pieces of state: the current key index, the last calc object,
 * and a KSN cache keyed by "KSN" plus the slot number. dukptLoad unwraps a key according to its
 * type, using a key read from hardware, loads it with its KSN, then caches the KSN the hardware
 * reports. dukptCalc resolves a slot, fetches its KSN through getLastKsn and runs the hardware
 * encryption. For business id "08000000", KSN reads and increments go to DukptServiceImpl instead
 * of the cache and HardwareCommands.
 */
package com.dorvafen.ysdk.device.pinpad.l;

import android.os.Bundle;
import android.text.TextUtils;

import app.codec.ByteUtils;
import app.codec.HardwareCommands;
import app.codec.TripleDesUtil;

import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.tr31.Tr31KeyBlock;
import com.dorvafen.ysdk.dukpt.DukptServiceImpl;

import java.util.HashMap;
import java.util.Map;

import dorvafen.hardware.MFGetKey;

public class DukptUtils {
    private static int keyIndex = 0;
    private static DukptCalcObj calcObj;
    private static Map<String, String> ksnCache = new HashMap<>();

    /**
     * Reads slot srcKey through MFGetKey and uses its e() value as the triple-DES key. Returns
     * null when that slot yields no key, which dukptLoad turns into -23005.
     */
    public static byte[] decryptByKek(int srcKey, byte[] in, int len) {
        MFGetKey getKey = new MFGetKey();
        HardwareCommands.FirmwareInfo.readKey(getKey, srcKey);
        byte[] kek = getKey.e();
        Logger.debugLong("DukptUtils", "decryptByKek kek present:" + (kek != null));
        if (kek != null) {
            return TripleDesUtil.tdesDecryptPrefix(in, len, kek);
        }

        return null;
    }

    /**
     * Same as decryptByKek, but the slot's b() value is the key.
     */
    public static byte[] decryptByMaster(int masterKeyIndex, byte[] in, int len) {
        MFGetKey getKey = new MFGetKey();
        HardwareCommands.FirmwareInfo.readKey(getKey, masterKeyIndex);
        byte[] mainKey = getKey.b();
        Logger.debugLong("DukptUtils", "decryptByMaster mainKey present:" + (mainKey != null));
        if (mainKey != null) {
            return TripleDesUtil.tdesDecryptPrefix(in, len, mainKey);
        }

        return null;
    }

    /**
     * The transport key always comes from slot 0, whatever slot the block will be loaded into. Any
     * exception during reading or parsing is swallowed and yields null, and so does an empty
     * transport key.
     */
    public static Tr31KeyBlock buildTr31Key(String key) {
        try {
            Logger.debugLong("DukptUtils", "tr31 :" + key);
            MFGetKey getKey = new MFGetKey();
            HardwareCommands.FirmwareInfo.readKey(getKey, 0);
            String transKey = ByteUtils.toHexString(getKey.e());
            Logger.debugLong("DukptUtils", "trans key present: " + !TextUtils.isEmpty(transKey));
            if (!TextUtils.isEmpty(transKey)) {
                Tr31KeyBlock parseTR31 = new Tr31KeyBlock();
                parseTR31.parse(key, transKey);
                Logger.debugLong("DukptUtils", "clearKey length:" + parseTR31.getClearKey().toHexString().toUpperCase().length());
                Logger.debugLong("DukptUtils", "ksn :" + parseTR31.getKsn());
                return parseTR31;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bundle dukptCalc(DukptCalcObj dukptCalcObj) {
        Logger.debugLong("DukptUtils", "=============dukptCalc=================");
        Bundle bundle = new Bundle();
        try {
            byte[] data = ByteUtils.hexStringToBytes(dukptCalcObj.getData());
            int index;
            // An index set on the calc object overrides the shared index set by setKeyIndex.
            if (dukptCalcObj.getDukptKeyIndexEnum() != null) {
                Logger.warnString("DukptUtils", "getDukptKeyIndexEnum: " + dukptCalcObj.getDukptKeyIndexEnum().toInt());
                index = dukptCalcObj.getDukptKeyIndexEnum().toInt();
            } else {
                index = getKeyIndex();
            }
            String ksn = getLastKsn(index);
            Logger.warnString("DukptUtils", "dukptCalc index:" + index);
            Logger.warnString("DukptUtils", "dukptCalc ksn:" + ksn);
            Logger.debugLong("DukptUtils", "dukptCalc data len:" + (data == null ? 0 : data.length));
            // Data must be a non-empty whole number of 8-byte blocks: 16 bytes pass, 12 bytes
            // return null. A missing KSN also returns null before any hardware call.
            if (ksn == null || data == null || 0 == data.length || (data.length % 8 != 0)) {
                return null;
            }

            byte[] tmp = HardwareCommands.dukptEncryptTdes(index, (byte) dukptCalcObj.getDukptTypeEnum().toInt(),
                    dukptCalcObj.getDukptOperEnum().toInt(), dukptCalcObj.getDukptAlgEnum().toInt(),
                    ByteUtils.hexStringToBytes(dukptCalcObj.getData()));
            if (tmp == null) {
                return null;
            }

            // The KSN returned under "dukptKsn" is the one read before encryption; the ciphertext
            // goes as hex under "dukptData".
            bundle.putString("dukptData", ByteUtils.toHexString(tmp));
            bundle.putString("dukptKsn", ksn);
            Logger.infoString("DukptUtils", "dukptCalc result:" + ByteUtils.toHexString(tmp));
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        return bundle;
    }

    /**
     * Returns -7012 for a slot outside KEY_INDEX_0 to KEY_INDEX_99, -23005 when unwrapping fails,
     * and otherwise the hardware load result.
     */
    public static int dukptLoad(DukptLoadObj dukptLoadObj) {
        int index = dukptLoadObj.getKeyIndex().toInt();
        if (index < DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_0.toInt() ||
                index > DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_99.toInt()) {
            return -7012;
        }
        String ksn;
        String key;
        // true when a BDK is loaded, false for an IPEK
        boolean isEncrypt = true;
        key = dukptLoadObj.getKey();
        Logger.debugLong("DukptUtils", "dukptLoad key length:" + (key == null ? 0 : key.length()));
        ksn = dukptLoadObj.getKsn();
        switch (dukptLoadObj.getKeyType()) {
            case DUKPT_BDK_PLAINTEXT:
                key = dukptLoadObj.getKey();
                break;
            // Encrypted keys are unwrapped with a key read from the same slot they are being
            // loaded into.
            case DUKPT_BDK_ENC_KEK:
                byte[] bKey1 = ByteUtils.hexStringToBytes(key);
                byte[] deKey1 = decryptByKek(dukptLoadObj.getKeyIndex().toInt(), bKey1, bKey1.length);
                if (deKey1 == null) {
                    return -23005;
                }

                key = ByteUtils.toHexString(deKey1);
                break;
            case DUKPT_BDK_ENC_MAK:
                byte[] bKey3 = ByteUtils.hexStringToBytes(key);
                byte[] deKey3 = decryptByMaster(dukptLoadObj.getKeyIndex().toInt(), bKey3, bKey3.length);
                if (deKey3 == null) {
                    return -23005;
                }
                key = ByteUtils.toHexString(deKey3);
                break;
            case DUKPT_IPEK_PLAINTEXT:
                key = dukptLoadObj.getKey();
                isEncrypt = false;
                break;
            case DUKPT_IPEK_ENC_KEK:
                byte[] bKey2 = ByteUtils.hexStringToBytes(key);
                byte[] deKey2 = decryptByKek(dukptLoadObj.getKeyIndex().toInt(), bKey2, bKey2.length);
                if (deKey2 == null) {
                    return -23005;
                }
                key = ByteUtils.toHexString(deKey2);
                isEncrypt = false;
                break;
            case DUKPT_IPEK_ENC_MAK:
                byte[] bKey4 = ByteUtils.hexStringToBytes(key);
                byte[] deKey4 = decryptByMaster(dukptLoadObj.getKeyIndex().toInt(), bKey4, bKey4.length);
                if (deKey4 == null) {
                    return -23005;
                }
                key = ByteUtils.toHexString(deKey4);
                isEncrypt = false;
                break;
            // A KSN inside the TR-31 block replaces the one on the load object; otherwise the
            // supplied KSN is kept.
            case DUKPT_IPEK_TR31:
                Tr31KeyBlock parseTR31 = buildTr31Key(key);
                if (parseTR31 == null) {
                    return -23005;
                }
                key = parseTR31.getClearKey().toHexString().toUpperCase();
                if (parseTR31.getKsn() != null) {
                    ksn = parseTR31.getKsn();
                }
                isEncrypt = false;
                break;
            // Unlisted key types are loaded as given, with isEncrypt false as for an IPEK.
            default:
                isEncrypt = false;
                break;
        }
        Logger.infoString("DukptUtils", "dukptLoad index:" + dukptLoadObj.getKeyIndex());
        int ret = HardwareCommands.dukptLoadKey(dukptLoadObj.getKeyIndex(), key, ksn, isEncrypt);
        Logger.infoString("DukptUtils", "dukptLoad ret:" + ret);
        // Reading back the KSN after a successful load overwrites any cached value left by an
        // earlier key in this slot.
        if (ret == 0) {
            Logger.debugLong("DukptUtils", "ksn" + dukptLoadObj.getKeyIndex().toInt());
            String currKsn = HardwareCommands.getKsn(dukptLoadObj.getKeyIndex().toInt());
            Logger.infoString("DukptUtils", "dukptLoad ksn:" + currKsn);
            cacheKsn(dukptLoadObj.getKeyIndex().toInt(), currKsn);
        }
        return ret;
    }

    /**
     * Returns null for a slot that was never cached.
     */
    public static String getCachedKsn(int index) {
        if (ksnCache == null) {
            return null;
        }
        return ksnCache.get("KSN" + index);
    }

    public static DukptCalcObj getCalcObj() {
        return calcObj;
    }

    public static int getKeyIndex() {
        return keyIndex;
    }

    /**
     * Valid slots are 0 to 99; outside that the result is null. On the "08000000" path an
     * exception gives null. Otherwise the cache is tried first, and an empty or missing entry
     * falls back to the hardware read, whose non-null result is cached.
     */
    public static String getLastKsn(int index) {
        String result = null;
        if (index < 0 || index > 99) {
            return result;
        }

        if (BusinessType.getBusinessId().equals("08000000")) {
            try {
                return DukptServiceImpl.getInstance().getCurrentKsn(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        result = getCachedKsn(index);
        Logger.infoString("DukptUtils", "getLastKsn index [" + index + "] " + result);
        if (TextUtils.isEmpty(result)) {
            result = HardwareCommands.getKsn(index);
            if (result != null) {
                cacheKsn(index, result);
            }
        }
        return result;
    }

    /**
     * Only the "08000000" path increments the counter before reading. The other path reads the
     * hardware's current KSN and refreshes the cache without incrementing here. Out-of-range slots
     * and exceptions give null.
     */
    public static String nextKsn(int index) {
        String ksn = null;
        if (index < 0 || index > 99) {
            return ksn;
        }

        if (BusinessType.getBusinessId().equals("08000000")) {
            try {
                DukptServiceImpl.getInstance().increaseKsn(index);
                return DukptServiceImpl.getInstance().getCurrentKsn(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ksn;
        }

        String mKsn = HardwareCommands.getKsn(index);
        if (mKsn != null) {
            cacheKsn(index, mKsn);
        }

        return mKsn;
    }

    /**
     * dukptLoad can store null here; getLastKsn treats a null entry as missing and rereads the
     * hardware.
     */
    public static void cacheKsn(int index, String ksn) {
        if (ksnCache == null) {
            return;
        }
        ksnCache.put("KSN" + index, ksn);
    }

    public static void setCalcObj(DukptCalcObj calcObj) {
        DukptUtils.calcObj = calcObj;
    }

    /**
     * The index set here is the fallback slot for dukptCalc and the slot used by the "08000000"
     * encryption in DukptKeyManager.
     */
    public static void setKeyIndex(int mKeyIndex) {
        Logger.infoString("DukptUtils", "setKeyIndex: " + mKeyIndex);
        DukptUtils.keyIndex = mKeyIndex;
    }
}
