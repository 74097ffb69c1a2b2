/*
 * Lists the stored keys of one kind together with their identifiers. For DUKPT it collects each
 * slot from 0 through KEY_INDEX_99 that has a non-empty KSN. For AP keys it reads store slots 0 to
 * 99. For EFT AP keys it reads slots 1 to 4 and splits each record into a two-byte KIN and the
 * key. calcKcv produces the check value as the first six hex digits of the key's DES encryption of
 * a zero block. Any other enum value yields an empty list.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.text.TextUtils;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import com.dorvafen.yapi.device.pinpad.CheckKeyEnum;
import com.dorvafen.yapi.device.pinpad.CheckKeyObj;
import com.dorvafen.yapi.device.pinpad.DukptLoadObj;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.CipherUtil;
import com.dorvafen.ysdk.device.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyCheckUtil {

    public static List<CheckKeyObj> checkKeys(CheckKeyEnum checkKeyEnum) {
        List<CheckKeyObj> checkKeyObjList = new ArrayList<>();
        byte[] data;
        String result = "";
        switch (checkKeyEnum) {
            case DUKPT_KEY:
                int duktIdx = 0;
                // The upper bound is inclusive and taken from the enum.
                for (int duktIndex = duktIdx; duktIndex <= DukptLoadObj.DukptKeyIndexEnum.KEY_INDEX_99.toInt(); duktIndex++) {
                    String ksn = HardwareCommands.getKsn(duktIndex);
                    Logger.debugLong("CheckKeysImpl", "" + duktIndex + ",ksn = " + ksn);
                    if (!TextUtils.isEmpty(ksn)) {
                        CheckKeyObj checkKeyObj = new CheckKeyObj();
                        checkKeyObj.setKeyIndex(duktIndex);
                        // DUKPT entries carry the KSN as their KIN and an empty KCV.
                        checkKeyObj.setKCV("");
                        checkKeyObj.setKIN(ksn);
                        checkKeyObjList.add(checkKeyObj);
                    }
                }
                break;
            case DES_AP_KEY:
                // Each slot costs one firmware exchange. Slots that read back null are skipped.
                for (int i = 0; i < 100; i++) {
                    data = PinpadKeyStore.readKey(i);
                    if (data != null) {
                        CheckKeyObj checkKeyObj = new CheckKeyObj();
                        checkKeyObj.setKeyIndex(i);
                        checkKeyObj.setKCV(calcKcv(data));
                        checkKeyObj.setKIN("");
                        checkKeyObjList.add(checkKeyObj);
                    }
                }
                break;
            case DES_AP_EFT_KEY:
                for (int i = 1; i < 5; i++) {
                    Logger.debugLong("CheckKeysImpl", "i = " + i);
                    data = PinpadKeyStore.readKey(i);
                    // A record needs more than 2 bytes so the key part is not empty. For example,
                    // an 18-byte record gives bytes 0 and 1 as a 4-digit hex KIN and a 16-byte key
                    // from byte 2.
                    if (data != null && data.length > 2) {
                        byte[] apKey = BytesUtil.copyFrom(data, 2);
                        result = calcKcv(apKey);
                        byte[] kin = BytesUtil.copyRange(data, 0, 2);
                        CheckKeyObj checkKeyObj = new CheckKeyObj();
                        checkKeyObj.setKeyIndex(i);
                        checkKeyObj.setKCV(result);
                        checkKeyObj.setKIN(HexUtil.bytesToHex(kin));
                        checkKeyObjList.add(checkKeyObj);
                    }
                }
                break;
            default:
                break;
        }
        return checkKeyObjList;
    }


    public static String calcKcv(byte[] apKey) {
        if (apKey == null || apKey.length == 0) {
            return "";
        }
        byte[] data;
        try {
            // Which key lengths work depends on CipherUtil.desEncrypt. Any exception ends in an
            // empty string.
            data = CipherUtil.desEncrypt(apKey, HexUtil.hexToBytesIgnoringSpaces("0000000000000000"));
            // The first 3 bytes of the cipher block give 6 hex digits.
            String result = HexUtil.bytesToHex(data).substring(0, 6);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }
}
