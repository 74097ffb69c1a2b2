/*
 * Encrypts card track data under the active DUKPT key and can wrap the result as a TLV. The engine
 * is chosen by BusinessType: the primary type goes through DukptUtils.dukptCalc, business id
 * "08000000" goes through DukptServiceImpl, and any other type returns the data unchanged.
 * prepareKey sets the shared DukptUtils key index that both encrypting paths read, so it has to
 * run before encryption to use a slot other than the one last set.
 */
package com.dorvafen.ysdk.device.pinpad.l;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.track.TrackPadding;

import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.CipherUtil;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.dukpt.DukptServiceImpl;

public class DukptKeyManager extends BaseDukptAlgorithm {
    static DukptKeyManager instance;
    private DukptKeyManager() {
    }

    /**
     * Lazily creates the single instance, checking again under the class lock so concurrent first
     * calls do not build two.
     */
    public static DukptKeyManager getInstance() {
        if (instance == null) {
            synchronized (DukptKeyManager.class) {
                if (instance == null) {
                    instance = new DukptKeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * With isNeedCut the two leading bytes are skipped, so the value must be longer than two bytes
     * or null is returned. The output is then prefixTag, a one-byte hex length and the ciphertext;
     * an 8-byte result gives prefixTag + "08" + 16 hex characters. Without isNeedCut only the
     * ciphertext bytes are returned and prefixTag is ignored.
     */
    public byte[] packDes57Tlv(byte[] tag, byte[] value, boolean isNeedCut, String prefixTag) {
        Logger.debugLong("DukptKeyManager", "des57TagAndPackTlv start");
        Logger.debugLong("DukptKeyManager", "values len:" + (value == null ? 0 : value.length));
        if (value == null || value.length <= (isNeedCut ? 2 : 0)) {
            return null;
        }

        byte[] tmp = BytesUtil.copyFrom(value, isNeedCut ? 2 : 0);
        String trackData = HexUtil.bytesToHex(tmp);
        Logger.debugLong("DukptKeyManager", "track values len:" + tmp.length);

        String result = encryptTrackData(trackData);
        // Catches both the "" and the null failure returns of encryptTrackData.
        if (TextUtils.isEmpty(result)){
            return null;
        }

        String resultString = prefixTag + String.format("%02x", result.length() / 2)+result;
        return HexUtil.hexToBytesIgnoringSpaces(isNeedCut ? resultString : result);
    }

    public String encryptTrackData(String trackData) {
        Logger.infoString("desTrackData", ",len:" + (trackData == null ? 0 : trackData.length()));
        if (TextUtils.isEmpty(trackData)) {
            return "";
        }

        byte[] track = ByteUtils.hexStringToBytes(trackData);

        if (BusinessType.getBusinessId().equals("09200000")) {
            Logger.infoString("DukptKeyManager", "Before pkcs5Padding len:" + track.length);
            track = CipherUtil.pkcs5Padding(track);
            Logger.infoString("DukptKeyManager", "After pkcs5Padding len:" + track.length);
        }

        Logger.infoString("DukptKeyManager", "track len:" + track.length);
        // Rounds up to a multiple of the 8-byte DES block: 13 bytes gives (13 + 7) / 8 * 8 = 16.
        // After PKCS#5 padding the length is already a multiple of 8 and stays the same.
        int trackItemLen = (((track.length + 8 - 1) / 8) * 8);
        Logger.infoString("DukptKeyManager", "Len:" + trackItemLen);
        byte[] trackItem = new byte[trackItemLen];
        // The whole buffer is filled with the padding byte first and the track then overwrites the
        // front, so only the tail keeps the padding.
        BytesUtil.fillBytesRange(trackItem, 0, TrackPadding.getPaddingValue(), trackItemLen);
        BytesUtil.copyPrefix(trackItem, track, track.length);

        String result = "";
        Logger.infoString("DukptKeyManager", "input data len:" + trackItem.length);
        // This check comes first, so the primary type wins even when the business id is also
        // "08000000". Failures set result to null rather than "".
        if(BusinessType.isPrimaryType()){
            DukptCalcObj obj = new DukptCalcObj(
                    DukptCalcObj.DukptTypeEnum.DUKPT_DES_KEY_DATA1,
                    DukptCalcObj.DukptOperEnum.DUKPT_ENCRYPT,
                    DukptCalcObj.DukptAlgEnum.DUKPT_ALG_CBC);
            obj.setData(HexUtil.bytesToHex(trackItem));
            DukptUtils.setCalcObj(obj);
            Bundle bundle = DukptUtils.dukptCalc(DukptUtils.getCalcObj());
            if (bundle != null) {
                result = bundle.getString("dukptData");
            } else {
                result = null;
                Logger.errorString("DukptKeyManager", "desTrackData calc error");
            }
        } else if (BusinessType.getBusinessId().equals("08000000")) {
            try {
                int keyIndex = DukptUtils.getKeyIndex();
                result = ByteUtils.toHexString(
                        DukptServiceImpl.getInstance().dukptCompute(keyIndex, 0x02, 0x3002, 0x00, 0x00, trackItem, null)
                );
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
                Logger.errorString("DukptKeyManager", "desTrackData compute error");
            }
        } else {
            result = trackData;
        }
        return result;
    }

    /**
     * A missing entry reads as -1 and leaves the previous index in place; a null bundle changes
     * nothing.
     */
    public void prepareKey(Bundle bundle) {
        if (bundle == null) {
            Log.e("DukptKeyManager", "isPrepareDukptKey bundle empty");
            return;
        }

        Log.w("DukptKeyManager", "DUKPT_KEY_INDEX: " + bundle.getInt("dukpt_key_index", -1));
        if (bundle.getInt("dukpt_key_index", -1) != -1) {
            DukptUtils.setKeyIndex(bundle.getInt("dukpt_key_index"));
        }
    }
}
