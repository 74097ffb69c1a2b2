/*
 * Looks up one key by kind and index and returns a CheckKeyObj. When no key is found, the object
 * comes back as constructed, with no index, KCV or KIN set. DUKPT entries carry the KSN. AP and
 * EFT AP keys are read from PinpadKeyStore and split as in KeyCheckUtil. DES data, KEK, MAC,
 * master and PIN keys are loaded from firmware into an MFGetKey record at index + 1, and one key
 * of that record is checked with calcKcv.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.text.TextUtils;

import app.codec.BytesUtil;
import app.codec.HardwareCommands;
import com.dorvafen.yapi.device.pinpad.CheckKeyEnum;
import com.dorvafen.yapi.device.pinpad.CheckKeyObj;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.HexUtil;

import dorvafen.hardware.MFGetKey;

public class SingleKeyChecker {

    public static CheckKeyObj checkKey(CheckKeyEnum checkKeyEnum, int index) {
        byte[] data;
        CheckKeyObj checkKeyObj = new CheckKeyObj();
        switch (checkKeyEnum) {
            case DUKPT_KEY:
                String ksn = HardwareCommands.getKsn(index);
                Logger.debugLong("KeyKvcImpl", "" + index + ",ksn = " + ksn);
                // An empty KSN leaves the object unset.
                if (!TextUtils.isEmpty(ksn)) {
                    checkKeyObj.setKeyIndex(index);
                    checkKeyObj.setKCV("");
                    checkKeyObj.setKIN(ksn);
                }
                break;
            case DES_AP_KEY:
                String result = "";
                data = PinpadKeyStore.readKey(index);
                // A missing slot leaves the object unset.
                if (data == null) {
                    break;
                }
                checkKeyObj.setKeyIndex(index);
                result = KeyCheckUtil.calcKcv(data);
                checkKeyObj.setKCV(result);
                checkKeyObj.setKIN("");

                break;
            case DES_AP_EFT_KEY:
                byte[] kin;
                Logger.debugLong("KeyKvcImpl", "i = " + index);
                data = PinpadKeyStore.readKey(index);
                // The record is a two-byte KIN followed by the key, and it must be longer than 2
                // bytes.
                if (data == null || data.length <= 2) {
                    break;
                }
                byte[] apKey = BytesUtil.copyFrom(data, 2);
                result = KeyCheckUtil.calcKcv(apKey);
                kin = BytesUtil.copyRange(data, 0, 2);
                checkKeyObj.setKeyIndex(index);
                checkKeyObj.setKCV(result);
                checkKeyObj.setKIN(HexUtil.bytesToHex(kin));

                break;
            case DES_DATA_KEY:
                MFGetKey data1 = new MFGetKey();
                // The firmware slot is index + 1, so index 0 loads slot 1. loadKey's result is not
                // checked. If no key comes back, calcKcv gives an empty string and the object
                // stays unset.
                HardwareCommands.FirmwareInfo.loadKey(data1, index + 1);
                result = KeyCheckUtil.calcKcv(data1.getDataKey());
                if (!TextUtils.isEmpty(result)) {
                    checkKeyObj.setKeyIndex(index);
                    checkKeyObj.setKCV(result);
                    checkKeyObj.setKIN("");
                }
                break;
            case DES_KEK_KEY:
                MFGetKey result1 = new MFGetKey();
                HardwareCommands.FirmwareInfo.loadKey(result1, index + 1);
                // Uses the KEK from a freshly loaded record at the same shifted slot.
                result = KeyCheckUtil.calcKcv(result1.getKekKey());
                if (!TextUtils.isEmpty(result)) {
                    checkKeyObj.setKeyIndex(index);
                    checkKeyObj.setKCV(result);
                    checkKeyObj.setKIN("");
                }
                break;
            case DES_MAC_KEY:
                MFGetKey result2 = new MFGetKey();
                HardwareCommands.FirmwareInfo.loadKey(result2, index + 1);
                // Uses the MAC key from a freshly loaded record at the same shifted slot.
                result = KeyCheckUtil.calcKcv(result2.getMacKey());
                if (!TextUtils.isEmpty(result)) {
                    checkKeyObj.setKeyIndex(index);
                    checkKeyObj.setKCV(result);
                    checkKeyObj.setKIN("");
                }
                break;
            case DES_MASTER_KEY:
                MFGetKey result3 = new MFGetKey();
                HardwareCommands.FirmwareInfo.loadKey(result3, index + 1);
                // Uses the master key from a freshly loaded record at the same shifted slot.
                result = KeyCheckUtil.calcKcv(result3.getMasterKey());
                if (!TextUtils.isEmpty(result)) {
                    checkKeyObj.setKeyIndex(index);
                    checkKeyObj.setKCV(result);
                    checkKeyObj.setKIN("");
                }
                break;
            case DES_PIN_KEY:
                MFGetKey result4 = new MFGetKey();
                HardwareCommands.FirmwareInfo.loadKey(result4, index + 1);
                // Uses the PIN key from a freshly loaded record at the same shifted slot.
                result = KeyCheckUtil.calcKcv(result4.getPinKey());
                if (!TextUtils.isEmpty(result)) {
                    checkKeyObj.setKeyIndex(index);
                    checkKeyObj.setKCV(result);
                    checkKeyObj.setKIN("");
                }
                break;
            // Any other kind returns the object unset.
            default:
                break;
        }
        return checkKeyObj;
    }
}
