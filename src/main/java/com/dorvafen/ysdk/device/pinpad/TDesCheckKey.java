/*
 * Manages DES, AES and SM4 keys for the pinpad and runs cryptographic operations with them. Keys
 * live in two stores. Firmware slots are reached through FirmwareInfo at the caller's index plus
 * one. PinpadKeyStore application slots use the raw index. checkKey either deletes a key by
 * overwriting it with a 16-byte 0xFF pattern, or reports a key as present when it differs from
 * that pattern. loadKey writes application keys, decrypting them first when asked. calculate
 * resolves a key through getDesKey and then encrypts, decrypts or computes a MAC according to the
 * requested mode.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.text.TextUtils;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.codec.TripleDesUtil;
import app.codec.FirmwareInfo;

import com.dorvafen.yapi.device.pinpad.DesCalcObj;
import com.dorvafen.yapi.device.pinpad.DesLoadObj;
import com.dorvafen.yapi.device.pinpad.TDesKeyObj;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.cipher.PinCipher;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;
import com.dorvafen.ysdk.device.CipherUtil;
import com.dorvafen.ysdk.device.HexUtil;

import java.util.Arrays;
import java.util.List;

import dorvafen.hardware.MFGetKey;

public class TDesCheckKey {

    /**
     * Application slots scanned by getApKeyAbove100 when a key is looked up by its KIN prefix.
     */
    private static final List<Integer> apKeyIndexes = Arrays.asList(1, 2, 3, 4);

    /**
     * 检查密钥
     */
    public static boolean checkKey(TDesKeyObj tDesKeyObj) {
        Logger.debugLong("TDesCheckKey", "=============checkKey=================");
        Logger.debugLong("TDesCheckKey", "mKeyIdx=" + tDesKeyObj.getKeyIndex());
        // Firmware slots are addressed one above the caller's index; the application-key branches
        // below use getKeyIndex() unchanged.
        int keyIdx = tDesKeyObj.getKeyIndex() + 1;
        Logger.debugLong("TDesCheckKey", "see Index =" + keyIdx);
        // Deleting means overwriting a key with this pattern, and a key counts as present only
        // when it differs from it.
        byte[] pIn = HexUtil.hexToBytesIgnoringSpaces("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");//长度为16字节,即32个字符
        if (tDesKeyObj.getOperEnum() == TDesKeyObj.OperEnum.DELETE_KEY) {
            switch (tDesKeyObj.getKeyTypeEnum()) {
                case DES_WK_MAC:
                    return FirmwareInfo.writeMacKey(keyIdx, pIn, pIn.length);
                case DES_WK_PIN:
                    return FirmwareInfo.writePinKey(keyIdx, pIn, pIn.length);
                case DES_WK_TD:
                    return FirmwareInfo.writeTdKey(keyIdx, pIn, pIn.length);
                case DES_MAIN_KEY:
                    return FirmwareInfo.writeMainKey(keyIdx, pIn, pIn.length);
                case DES_TRANS_KEY:
                    return FirmwareInfo.writeTransKey(keyIdx, pIn, pIn.length);
                case AES_AP_KEY:
                case DES_AP_KEY:
                    // Application keys report success only for a writeKey result of 1; any other
                    // result breaks out and ends in false.
                    int result = PinpadKeyStore.writeKey(tDesKeyObj.getKeyIndex(), pIn);
                    if (result == 1) return true;
                    break;
            }
        } else {
            MFGetKey mfGetKey = new MFGetKey();
            // Fills mfGetKey from firmware slot keyIdx; the switch then takes the accessor for the
            // requested key type.
            FirmwareInfo.readKeys(mfGetKey, keyIdx);
            byte[] bytes = null;
            switch (tDesKeyObj.getKeyTypeEnum()) {
                case DES_WK_MAC:
                    bytes = mfGetKey.a();
                    break;
                case DES_WK_PIN:
                    bytes = mfGetKey.c();
                    break;
                case DES_WK_TD:
                    bytes = mfGetKey.d();
                    break;
                case DES_MAIN_KEY:
                    bytes = mfGetKey.b();
                    break;
                case DES_TRANS_KEY:
                    bytes = mfGetKey.e();
                    break;
                case AES_AP_KEY:
                case DES_AP_KEY:
                    bytes = PinpadKeyStore.readKey(tDesKeyObj.getKeyIndex());
                    // Application keys are checked here and return directly; a null read means the
                    // key is absent.
                    return bytes != null && BytesUtil.comparePrefix(bytes, pIn, 16) != 0;
            }
            // A 16-byte key is present when its first 16 bytes differ from the pattern. An 8-byte
            // key is reported present without comparison. Any other length, or a null read, gives
            // false.
            if (bytes != null && bytes.length == 16) {
                int j = BytesUtil.comparePrefix(bytes, pIn, 16);
                Logger.infoString("TDesCheckKey", "memcmp:" + j);
                return j != 0;
            } else if (bytes != null && bytes.length == 8) {
                return true;
            }
        }
        return false;
    }


    /**
     * 密钥运算：
     * 1、加解密数据
     * 2、计算MAC
     */
    public static byte[] calculate(DesCalcObj desCalcObj) {
        byte[] desKey = getDesKey(desCalcObj);
        if (desKey == null) return null;
        // Rounds the length up to a multiple of 8, e.g. 13 becomes 16 and 16 stays 16. The array's
        // extra bytes stay zero, giving zero padding for the block ciphers.
        int len = ((desCalcObj.getDataLength() + 7) / 8) * 8;
        byte[] inputData = new byte[len];
        BytesUtil.copyBytesAt(inputData, 0, desCalcObj.getData(), 0, desCalcObj.getDataLength());

        byte[] result = null;
        Logger.infoString("TDesCheckKey", "inputData: " + ByteUtils.toHexString(inputData));
        Logger.infoString("TDesCheckKey", "desKey>>1 length: " + desKey.length);
        String alg = null;
        // Sixteen zero bytes unless the bundle supplies iv_parameter_spec; the bundle's
        // transformation string decides ECB versus CBC below.
        byte[] IV = new byte[16];
        boolean isCBC = false;
        if (desCalcObj.getBundle()!=null){
          IV=  desCalcObj.getBundle().getByteArray("iv_parameter_spec");
          alg=  desCalcObj.getBundle().getString("transformation",null);
        }

        Logger.infoString("TDesCheckKey", "getDesModeEnum: " + desCalcObj.getDesModeEnum());
        Logger.infoString("TDesCheckKey", "alg: " + alg);

        // DECRYPT always uses the triple DES helper on the zero-padded input and ignores the
        // bundle settings.
        if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.DECRYPT) {
            //解密
            result = TripleDesUtil.tdesDecryptPrefix(inputData, len, desKey);
        } else if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.AES_ENCRYPT) {
            //AES加密
            try {
                // AES uses ECB only when the transformation names it. Otherwise it uses CBC with
                // IV, including when no bundle was given. Exceptions are printed and leave result
                // null.
                if (alg!=null && alg.contains("ECB")){
                    result = CipherUtil.aesEcbEncrypt(inputData,  desKey);

                }else{
                    result = CipherUtil.aesCbcEncrypt(inputData,IV, desKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.AES_DECRYPT) {//AES解密
            try {
                if (alg!=null && alg.contains("ECB")){
                    result = CipherUtil.aesEcbDecrypt(inputData, desKey);
                }else{
                    result = CipherUtil.aesCbcDecrypt(inputData,IV, desKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.AES_CMAC) {//CMAC
            try {
                // CMAC and HMAC take the original data rather than the padded copy, so their input
                // length is not rounded to 8.
                result = CipherUtil.aesCmac(desKey, desCalcObj.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.AES_HMAC) {//HMAC
            try {
                result = CipherUtil.hmacSha256(desKey, desCalcObj.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.ENCRYPT_SM4) {
            //SM4加密
            result = new PinCipher(ByteUtils.toHexString(desKey)).decrypt(desCalcObj.getData());
        } else if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.DECRYPT_SM4) {
            //国密4解密
            result = new PinCipher(ByteUtils.toHexString(desKey)).encrypt(desCalcObj.getData());
        } else {
            // All remaining modes encrypt. A bundle naming a CBC transformation with a key of at
            // least 8 bytes goes through CipherUtil. Otherwise the triple DES helper runs on the
            // padded input.
            if (desCalcObj.getBundle()!=null && alg!=null && desKey.length>=8 && alg.contains("CBC")){
                Logger.infoString("TDesCheckKey","CBC");
                isCBC=true;
               result= CipherUtil.desedeEncrypt(desKey,inputData,alg,IV);
            }
                // 加密
            if (!isCBC) {
                Logger.infoString("TDesCheckKey","mfdes encrypt");
                Logger.infoString("TDesCheckKey", "desKey>>2 length: " + desKey.length);
                result = TripleDesUtil.tdesEncryptPrefix(inputData, len, desKey);

            }
        }
        Logger.infoString("TDesCheckKey", "result: " + ByteUtils.toHexString(result));
        return result;
    }


    /**
     * 写密钥
     */
    public static int loadKey(DesLoadObj desLoadObj) {
        // Only the first index is used, and it must be 1 to 100, else -7002.
        int[] mKeyIdx = desLoadObj.getKeyIndex();
        if (mKeyIdx == null) return -7002;
        if (!(mKeyIdx[0] >= 1 && mKeyIdx[0] <= 100))
            return -7002;
        byte[] key = desLoadObj.getKey();
        // A null or empty key returns -7047 before any store is touched.
        if (key == null || key.length == 0) return -7047;
        int keyWrite = -1;
        switch (desLoadObj.getKeyTypeEnum()) {
            case DES_AP_PLAINTEXT:
            case AES_AP_PLAINTEXT:
                keyWrite = PinpadKeyStore.writeKey(mKeyIdx[0], key);
                Logger.debugLong("TDesCheckKey", "DES_AP_PLAINTEXT keyWrite= " + keyWrite);
                break;
            case DES_AP_ENC_MAK:
                // The key arrives encrypted under the master key of the same index and is stored
                // decrypted.
                byte[] bytes = DukptUtils.decryptByMaster(mKeyIdx[0], key, key.length);
                if (bytes == null) {
                    keyWrite = -7004;
                    break;
                }
                keyWrite = PinpadKeyStore.writeKey(mKeyIdx[0], bytes);
                Logger.debugInt("TDesCheckKey keyWrite ret", keyWrite);
                break;
            case DES_AP_ENC_KEY:
                // As above, but decrypted with the key-encryption key of that index.
                byte[] bytes1 = DukptUtils.decryptByKek(mKeyIdx[0], key, key.length);
                if (bytes1 == null) {
                    keyWrite = -7004;
                    break;
                }
                keyWrite = PinpadKeyStore.writeKey(mKeyIdx[0], bytes1);
                Logger.debugInt("TDesCheckKey keyWrite ret", keyWrite);
                break;
        }
        // Only a writeKey result of 1 maps to 0. Every other outcome returns -7048, including a
        // failed decryption (-7004) and an unlisted key type (still -1).
        if (keyWrite == 1) return 0;
        return -7048;
    }


    /**
     * 获取AP key
     */
    private static byte[] getApKey(int keyIdx, int[] keyIdxes) {
        byte[] desKey = null;
        // One index reads that slot directly, and two indexes build a key from both slots; any
        // other count returns null.
        if (keyIdxes.length == 1) {
            desKey = PinpadKeyStore.readKey(keyIdx);
        } else if (keyIdxes.length == 2) {
            byte[] result = PinpadKeyStore.readKey(keyIdx);
            byte[] result1 = PinpadKeyStore.readKey(keyIdxes[1]);

            // The first slot needs at least 16 bytes and the second more than 8, so both have
            // bytes past offset 8.
            if (result == null || result.length < 16 || result1 == null || result1.length <= 8) {
                Logger.errorString("TDesCheckKey", "Please check key index is valid( " + Arrays.toString(keyIdxes) + ")");
                return null;
            }
            Logger.warnString("TDesCheckKey", "AP KEY last index = " + keyIdxes[1]);
            // Bytes from offset 8 of the second slot overwrite the first slot's bytes from offset
            // 8. For example, with two 16-byte slots A and B, the key is A[0..7] followed by
            // B[8..15].
            BytesUtil.copyBytesAt(result, 8, result1, 8, result1.length - 8);
            desKey = result;
        }
        return desKey;
    }

    /**
     * 获取AP key
     */
    private static byte[] getApKeyAbove100(DesCalcObj desCalcObj) {
        byte[] result = null;
        // KIN comes only from the bundle; without it no slot can be matched.
        String kin = desCalcObj.getBundle() == null ? null : desCalcObj.getBundle().getString("KIN");
        if (TextUtils.isEmpty(kin)) {
            Logger.errorString("TDesCheckKey", "getApKeyAbove100 = kin is empty ");
            return null;
        }
        for (Integer integer : apKeyIndexes) {
            byte[] bytes = PinpadKeyStore.readKey(integer);
            if (bytes == null) continue;
            try {
                // The first slot whose hex form starts with the KIN string wins. Slots that read
                // as null or throw NullPointerException are skipped.
                if (HexUtil.bytesToHex(bytes).startsWith(kin)) {

                    result = BytesUtil.copyFrom(bytes, 2);
                    break;
                }
            } catch (NullPointerException e) {
                continue;
            }
        }
        return result;
    }

    /**
     * 获取DES key
     */
    private static byte[] getDesKey(DesCalcObj desCalcObj) {
        byte[] desKey = null;
        // SM4 modes take the key from the request itself rather than from either store.
        if (desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.DECRYPT_SM4 ||
                desCalcObj.getDesModeEnum() == DesCalcObj.DesModeEnum.ENCRYPT_SM4) {
            desKey = desCalcObj.getDesKey();
        } else {
            MFGetKey mfGetKey = new MFGetKey();
            int[] mKeyIdx = desCalcObj.getKeyIndex();
            if (mKeyIdx == null) return null;
            // The firmware slot is one above the first requested index, matching checkKey.
            int index = mKeyIdx[0] + 1;
            FirmwareInfo.readKeys(mfGetKey, index);
            switch (desCalcObj.getKeyTypeEnum()) {
                case DES_WK_MAC:
                    desKey = mfGetKey.a();
                    break;
                case DES_WK_PIN:
                    desKey = mfGetKey.c();
                    break;
                case DES_WK_TD:
                    desKey = mfGetKey.d();
                    break;
                case DES_MAIN_KEY:
                    desKey = mfGetKey.b();
                    break;
                case DES_TRANS_KEY:
                    desKey = mfGetKey.e();
                    break;
                case DES_AP_KEY:
                case AES_AP_KEY:
                    // Index 100 switches to lookup by KIN over slots 1 to 4; any other index reads
                    // application slots by its raw value.
                    if (mKeyIdx[0] == 100) {
                        desKey = getApKeyAbove100(desCalcObj);
                    } else {
                        desKey = getApKey(mKeyIdx[0], mKeyIdx);
                    }
                    break;
            }
            Logger.debugLong("TDesCheckKey", "key length: " + (desKey == null ? 0 : desKey.length));
        }
        return desKey;
    }
}
