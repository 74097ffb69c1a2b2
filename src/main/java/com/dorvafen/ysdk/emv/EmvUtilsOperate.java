/*
 * Moves hex-string configuration into the native EMV kernel wrapped by NativeClassEmv. AID and
 * CAPK records arrive as hex TLV strings, are parsed tag by tag into kernel structs, and are
 * added, deleted or reset through updateAid and updateCapk. Reads of transaction data go through
 * getEmvData, which checks the static tlvCache filled by setTlv before asking the kernel.
 * packEmvData turns a list of hex TLV requests into one byte array by passing each through the
 * JioTrackTlvs singleton, which is given the Context from the constructor. TlvBuilder is a
 * separate helper that assembles hex TLV text.
 */
package com.dorvafen.ysdk.emv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvafen.emv.EmvStCapk;
import com.dorvafen.emv.EmvStTermAid;
import com.dorvafen.emv.EmvStTermAidOther;
import com.dorvafen.emv.EmvStTermParam;
import com.dorvafen.emv.EmvTagDef;
import com.dorvafen.emv.NativeClassEmv;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.component.tlv.BaseComponentTlvs;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.HexUtil2;
import com.dorvafen.ysdk.device.TlvLookup;
import com.dorvafen.ysdk.device.TlvObject;
import com.dorvafen.ysdk.emv.config.MultipleAidConfig;
import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.track.tlv.JioTrackTlvs;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class EmvUtilsOperate {
    /**
     * Used only by packEmvDataByTag, which hands it to BaseComponentTlvs; with the no-argument
     * constructor it stays null.
     */
    private Context context = null;

    /**
     * Accumulates hex TLV entries in the order they are appended; build returns everything
     * appended so far, and appending may continue afterwards.
     */
    public static class TlvBuilder {
        StringBuilder buffer = new StringBuilder();

        /**
         * Same as appendTlvBytes with skipAllZero false, so a value made only of zeros is still
         * written.
         */
        public void appendBytes(String tlv, byte[] valueBytes, int len) {
            appendTlvBytes(tlv, valueBytes, len, false);
        }

        /**
         * Converts the value to hex with bytesToHexRange, passing len doubled, then encodes it
         * under the hex tag tlv. Nothing is appended for a null or empty array or an empty hex
         * result. With skipAllZero set, nothing is appended for a value made only of '0'
         * characters either, so absent fields leave no entry.
         */
        public void appendTlvBytes(String tlv, byte[] valueBytes, int len, boolean skipAllZero) {
            if (valueBytes == null || valueBytes.length == 0) {
                Log.d("EMVUtilsOperate", " value is null.");
                return;
            }
            Logger.debugLong("EMVUtilsOperate", tlv + "> len >" + valueBytes.length + " = " + len + "," + (valueBytes.length == len));
            String value = HexUtil.bytesToHexRange(valueBytes, len * 2, 1);
            Logger.debugLong("EMVUtilsOperate", tlv + " = " + value);
            if (TextUtils.isEmpty(value)) {
                return;
            }
            if (skipAllZero && isAllZero(value)) {
                return;
            }
            this.buffer.append(encodeTlv(tlv, value));
        }

        /**
         * Would also return true for an empty string, but appendTlvBytes has already returned
         * before that can happen.
         */
        private boolean isAllZero(String value) {
            for (char c : value.toCharArray()) {
                if (c != '0') {
                    return false;
                }
            }
            return true;
        }

        // Lengths above 127 bytes get a BER long-form length prefix
        public static String encodeTlv(String tlv, String value) {
            if (value == null || value.equals("")) {
                return "";
            }
            // Example: value "A0000003" is 8 characters, so value_len is 4 and tag "4F" gives
            // "4F04A0000003". A 200-byte value (400 characters) gets "81" after the tag and then
            // "C8".
            int value_len = value.length() / 2;
            if (value_len > 127) {
                if (value_len < 256) {
                    tlv = tlv + "81";
                } else if (value_len < 65536) {
                    tlv = tlv + "82";
                } else {
                    tlv = tlv + "83";
                }
            }
            return tlv + String.format("%02X", new Object[]{Integer.valueOf(value_len)}) + value;
        }

        /**
         * Writes the tag, a fixed length "01" and the two hex digits of the byte; any exception is
         * printed and the entry is skipped.
         */
        public void appendByte(String tlv, byte valueBytes) {
            Log.d("EMVUtilsOperate", tlv + " = " + HexUtil.byteToHex(valueBytes));
            try {
                String value = HexUtil.byteToHex(valueBytes);
                Log.d("EMVUtilsOperate", tlv + " = " + value);
                if (!TextUtils.isEmpty(value)) {
                    this.buffer.append(tlv);
                    this.buffer.append("01");
                    this.buffer.append(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String build() {
            return this.buffer.toString();
        }
    }

    // Values set through setTlv take precedence over the kernel's data
    public static Map<String, String> tlvCache = new HashMap();

    /**
     * Stores the value as hex under the tag and always returns 0. The kernel itself is not
     * updated, so only getEmvData sees the value.
     */
    public int setTlv(String Tag, byte[] data) {
        String value = HexUtil2.toHexString(data);
        Logger.debugLong("EMVSetTLV", Tag);
        tlvCache.put(Tag, value);
        Logger.debugInt("EMVSetTLV", -1);
        return 0;
    }

    /**
     * A cache hit returns bytes decoded from the cached hex. A miss goes to the kernel through
     * getEmvDataBytes, which can return null.
     */
    public static byte[] getEmvData(String Tag, int dataLen) {
        byte[] tag = HexUtil2.fromHexString(Tag);
        String value = tlvCache.get(Tag);
        if (value == null) {
            return getEmvDataBytes(tag);
        }
        return HexUtil2.fromHexString(value);
    }

    /**
     * Substitutes a zero-filled array of defValLen bytes when neither the cache nor the kernel has
     * the tag, so this never returns null.
     */
    public static byte[] getEmvDataOrDefault(String Tag, int defValLen) {
        byte[] value = getEmvData(Tag, 1);
        if (value == null) {
            return new byte[defValLen];
        }
        return value;
    }

    /**
     * The kernel writes into a 512-byte buffer and reports the real length in datalen[0]; only
     * that prefix is copied out. Any nonzero status, or an exception during the copy, yields null.
     */
    public static byte[] getEmvDataBytes(byte[] Tag) {
        int[] datalen = new int[1];
        byte[] data = new byte[512];
        int status = NativeClassEmv.GetEmvData(Tag, data, datalen);
        if (status == 0) {
            try {
                byte[] tmpdata = new byte[datalen[0]];
                BytesUtil.copyBytesAt(tmpdata, 0, data, 0, datalen[0]);
                return tmpdata;
            } catch (Exception e) {
                Logger.errorString("EMVUtilsOperate", "GetEmvDataBytes Error");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs one request through the JioTrackTlvs singleton, which is re-initialised on every call
     * with this instance's context and params. It then appends the resulting bytes at off[0] and
     * advances off[0] by their length. When transform yields null, nothing is written and off[0]
     * stays unchanged; packEmvData looks only at off, not at the return value.
     */
    private int packEmvDataByTag(byte[] data, int[] off, byte[] tlvData, Bundle params) {
        JioTrackTlvs tlvs = JioTrackTlvs.getInstance();
        tlvs.init(new BaseComponentTlvs(this.context), params);
        byte[] encTlvs = tlvs.transform(tlvData, 0);
        if (encTlvs == null) {
            return -1;
        }
        // tlvData is rebuilt from the request and the transformed bytes, and the length of this
        // rebuilt array decides how far off[0] moves.
        tlvData = TlvObject.ofRaw(tlvData, encTlvs).getRaw();
        Logger.infoString("EMVUtilsOperate", String.format("PackEmvDataByTag tlvData len:%d, data len:%d", new Object[]{Integer.valueOf(tlvData.length), Integer.valueOf(data.length)}));
        BytesUtil.copyBytesAt(data, off[0], tlvData, 0, tlvData.length);
        off[0] = off[0] + tlvData.length;
        return -1;
    }

    /**
     * Parses one AID record from a hex TLV string into the kernel's main and secondary AID
     * structs. The main struct is first filled from the kernel's existing entry at index type, so
     * tags missing from the record keep those values unless bModify forces a default. DF20 must be
     * present (-8033), as must 9F09 or 9F08 (-8035); with bModify, 9F06 is also required (-8034).
     * On success it returns the status of the last native add performed.
     */
    private int addAid(String aid, int type, boolean bModify) {
        EmvStTermAid emvStAid = new EmvStTermAid();
        EmvStTermAidOther emvStAidOther = new EmvStTermAidOther();
        boolean hadAidOther = false;
        Logger.warnString("EMVUtilsOperate", "addAID:" + aid);
        byte[] aidBytes = HexUtil2.fromHexString(aid);
        byte[] bDF66Value = TlvLookup.getTlvValue("DF66", aidBytes);
        Logger.errorBytes("EMVUtilsOperate DF66", bDF66Value);
        // A DF66 value of 1 selects the contact AID files and 2 the contactless ones before the
        // add; other values leave the current selection in place.
        if (bDF66Value != null) {
            if (bDF66Value[0] == (byte) 1) {
                MultipleAidConfig.applyContactAidFiles(false);
            } else if (bDF66Value[0] == (byte) 2) {
                MultipleAidConfig.applyRfAidFiles(false);
            }
        }
        // The status of this call is ignored; on failure the struct keeps its freshly constructed
        // contents.
        NativeClassEmv.EMV_GetAidByIndex(emvStAid, type);
        byte[] bValue3 = TlvLookup.getTlvValue("9F06", aidBytes);
        if (bValue3 != null) {
            Logger.errorBytes("EMVUtilsOperate 9F06", bValue3);
            BytesUtil.copyPrefix(emvStAid.szAID_b_9F06, bValue3, bValue3.length);
            emvStAid.cAIDLen = (byte) bValue3.length;
            // The AID is copied into both structs, but this alone does not set hadAidOther, so it
            // does not cause the secondary record to be added.
            BytesUtil.copyPrefix(emvStAidOther.szAID_b_9F06, bValue3, bValue3.length);
            emvStAidOther.cAIDLen = (byte) bValue3.length;
        } else if (bModify) {
            Logger.errorString("EMVUtilsOperate", "Please check 9F06");
            return -8034;
        }
        byte[] bValue4 = TlvLookup.getTlvValue("9F66", aidBytes);
        if (bValue4 != null) {
            BytesUtil.copyPrefix(emvStAid.szTerCap_9F66, bValue4, bValue4.length);
        }
        // B3 is one of five tags (B3, DF8118, DF8119, DF8407, DF8406) whose presence sets
        // hadAidOther and so triggers the second native add.
        byte[] tdolBytes = TlvLookup.getTlvValue("B3", aidBytes);
        if (tdolBytes != null) {
            Logger.debugBytes("EMVUtilsOperate B3", tdolBytes);
            BytesUtil.copyPrefix(emvStAidOther.szTDOL_b, tdolBytes, tdolBytes.length);
            emvStAidOther.cTDOLLen = (byte) tdolBytes.length;
            hadAidOther = true;
        }
        byte[] bValue5 = TlvLookup.getTlvValue("50", aidBytes);
        if (bValue5 != null) {
            Logger.debugBytes("EMVUtilsOperate 50", bValue5);
            BytesUtil.copyPrefix(emvStAid.szLable_50, bValue5, bValue5.length);
            emvStAid.cLableLen = (byte) bValue5.length;
        }
        byte[] bPriority = TlvLookup.getTlvValue("87", aidBytes);
        if (bPriority != null) {
            // The first byte is sign-extended into the short, so values of 0x80 and above become
            // negative.
            emvStAid.cPriority_87 = (short) bPriority[0];
        }
        // DF8118, DF8119 and DF8407 are stored one after another in cResv
        int resvLen = 0;
        // Unlike the value lookups used elsewhere, these copy the TlvObject's raw bytes. Example:
        // a 4-byte DF8118 followed by a 5-byte DF8119 puts DF8119 at offset 4 and makes cResvLen
        // 9. If DF8118 is absent, DF8119 starts at offset 0.
        TlvObject dgTlv = TlvLookup.getTlv("DF8118", aidBytes);
        if (dgTlv != null) {
            byte[] dgBytes = dgTlv.getRaw();
            BytesUtil.copyBytesAt(emvStAidOther.cResv, 0, dgBytes, 0, dgBytes.length);
            resvLen = dgBytes.length;
            emvStAidOther.cResvLen = (byte) resvLen;
            hadAidOther = true;
        }
        TlvObject dgTlv2 = TlvLookup.getTlv("DF8119", aidBytes);
        if (dgTlv2 != null) {
            byte[] dgBytes2 = dgTlv2.getRaw();
            BytesUtil.copyBytesAt(emvStAidOther.cResv, resvLen, dgBytes2, 0, dgBytes2.length);
            resvLen += dgBytes2.length;
            emvStAidOther.cResvLen = (byte) resvLen;
            hadAidOther = true;
        }
        TlvObject dgTlv3 = TlvLookup.getTlv("DF8407", aidBytes);
        if (dgTlv3 != null) {
            byte[] bDF8407Value = dgTlv3.getRaw();
            BytesUtil.copyBytesAt(emvStAidOther.cResv, resvLen, bDF8407Value, 0, bDF8407Value.length);
            // resvLen itself is not advanced here, since nothing else is appended to cResv after
            // DF8407.
            emvStAidOther.cResvLen = (byte) (resvLen + bDF8407Value.length);
            hadAidOther = true;
        }
        // DF8406 goes into its own buffer, cResvChip, starting at offset 0.
        TlvObject dgTlv4 = TlvLookup.getTlv("DF8406", aidBytes);
        if (dgTlv4 != null) {
            byte[] bDF8406Value = dgTlv4.getRaw();
            BytesUtil.copyBytesAt(emvStAidOther.cResvChip, 0, bDF8406Value, 0, bDF8406Value.length);
            emvStAidOther.cResvChipLen = (byte) bDF8406Value.length;
            hadAidOther = true;
        }
        // An absent DF8408 sets kernel ID 0 even when not modifying, which overwrites any value
        // read from the existing entry.
        byte[] bKernelID = TlvLookup.getTlvValue("DF8408", aidBytes);
        if (bKernelID != null) {
            emvStAid.cKernelID = bKernelID[0];
        } else {
            emvStAid.cKernelID = (byte) 0;
        }
        Logger.infoString("EMVUtilsOperate", "emvStAid.cKernelID: " + emvStAid.cKernelID);
        Logger.infoString("EMVUtilsOperate", "emvStAidOther.cResvChip: " + ByteUtils.toHexString(ByteUtils.copyOfRange(emvStAidOther.cResvChip, 0, emvStAidOther.cResvChipLen)));
        Logger.infoString("EMVUtilsOperate", "emvStAidOther.cResv: " + ByteUtils.toHexString(ByteUtils.copyOfRange(emvStAidOther.cResv, 0, emvStAidOther.cResvLen)));
        // DF01, DF16, DF17, DF18, 9F2D and DF8408 each keep only the first byte of their value.
        byte[] bValue6 = TlvLookup.getTlvValue("DF01", aidBytes);
        if (bValue6 != null) {
            emvStAid.cASI_b_DF01 = bValue6[0];
        } else if (bModify) {
            emvStAid.cASI_b_DF01 = (byte) 0;
        }
        byte[] bDDOLValue = TlvLookup.getTlvValue("DF14", aidBytes);
        if (bDDOLValue != null) {
            BytesUtil.copyPrefix(emvStAid.szDDOL_b_DF14, bDDOLValue, bDDOLValue.length);
            emvStAid.cDDOLLen = (byte) bDDOLValue.length;
        }
        byte[] tflBytes = TlvLookup.getTlvValue("9F7B", aidBytes);
        if (tflBytes != null) {
            Logger.debugBytes("setEC_TFL", tflBytes);
            BytesUtil.copyPrefix(emvStAid.sEcLimit_9F7B, tflBytes, tflBytes.length);
        }
        byte[] floorPriceBytes = TlvLookup.getTlvValue("9F1B", aidBytes);
        if (floorPriceBytes != null) {
            Logger.debugBytes("setFloorLimit", floorPriceBytes);
            BytesUtil.copyPrefix(emvStAid.szFloorLimit_b_9F1B, floorPriceBytes, floorPriceBytes.length);
        }
        byte[] threshBytes = TlvLookup.getTlvValue("DF16", aidBytes);
        if (threshBytes != null) {
            emvStAid.cRanMaxPer_b_DF16 = threshBytes[0];
        }
        byte[] nfcCvmLimit = TlvLookup.getTlvValue("DF21", aidBytes);
        if (nfcCvmLimit != null) {
            Logger.debugBytes("setRFCVMLimit", nfcCvmLimit);
            BytesUtil.copyPrefix(emvStAid.sRf_CVMLimit_DF21, nfcCvmLimit, nfcCvmLimit.length);
        }
        byte[] rFOfflineLimit = TlvLookup.getTlvValue("DF19", aidBytes);
        if (rFOfflineLimit != null) {
            Logger.debugBytes("setRFOfflineLimit", rFOfflineLimit);
            BytesUtil.copyPrefix(emvStAid.sRf_OfflineLimit_DF19, rFOfflineLimit, rFOfflineLimit.length);
        }
        // DF20 is required whatever bModify is; returning here skips both native adds.
        byte[] nfcTransLimit = TlvLookup.getTlvValue("DF20", aidBytes);
        if (nfcTransLimit == null) {
            Logger.errorString("EMVUtilsOperate", "Please check DF20");
            return -8033;
        }
        Logger.debugBytes("setRFTransLimit", nfcTransLimit);
        BytesUtil.copyPrefix(emvStAid.sRF_TxnLimit_DF20, nfcTransLimit, nfcTransLimit.length);
        byte[] tacByte = TlvLookup.getTlvValue("DF11", aidBytes);
        if (tacByte != null) {
            BytesUtil.copyPrefix(emvStAid.szTACDefault_b_DF11, tacByte, tacByte.length);
        } else if (bModify) {
            // With bModify, each missing terminal action code (DF11, DF13, DF12) becomes five zero
            // bytes.
            BytesUtil.copyPrefix(emvStAid.szTACDefault_b_DF11, new byte[]{0, 0, 0, 0, 0}, 5);
        }
        byte[] tacByte2 = TlvLookup.getTlvValue("DF13", aidBytes);
        if (tacByte2 != null) {
            BytesUtil.copyPrefix(emvStAid.szTACRefuse_b_DF13, tacByte2, tacByte2.length);
        } else if (bModify) {
            BytesUtil.copyPrefix(emvStAid.szTACRefuse_b_DF13, new byte[]{0, 0, 0, 0, 0}, 5);
        }
        byte[] tacByte3 = TlvLookup.getTlvValue("DF12", aidBytes);
        if (tacByte3 != null) {
            BytesUtil.copyPrefix(emvStAid.szTACOnline_b_DF12, tacByte3, tacByte3.length);
        } else if (bModify) {
            BytesUtil.copyPrefix(emvStAid.szTACOnline_b_DF12, new byte[]{0, 0, 0, 0, 0}, 5);
        }
        byte[] bTargetPer = TlvLookup.getTlvValue("DF17", aidBytes);
        if (bTargetPer != null) {
            emvStAid.cRanTarPer_b_DF17 = bTargetPer[0];
        }
        // 9F09 is preferred, and 9F08 is accepted as a fallback into the same field.
        byte[] bValue7 = TlvLookup.getTlvValue("9F09", aidBytes);
        if (bValue7 != null) {
            BytesUtil.copyPrefix(emvStAid.szAppVer_b_9F09, bValue7, bValue7.length);
        } else {
            byte[] bValue8 = TlvLookup.getTlvValue("9F08", aidBytes);
            if (bValue8 == null) {
                Logger.errorString("EMVUtilsOperate", "Please check 9F09");
                return -8035;
            }
            BytesUtil.copyPrefix(emvStAid.szAppVer_b_9F09, bValue8, bValue8.length);
        }
        byte[] bDF15Value = TlvLookup.getTlvValue("DF15", aidBytes);
        if (bDF15Value != null) {
            BytesUtil.copyPrefix(emvStAid.szRanhold_b_DF15, bDF15Value, bDF15Value.length);
        }
        byte[] DF18Value = TlvLookup.getTlvValue("DF18", aidBytes);
        if (DF18Value != null) {
            byte onlinePinCap = DF18Value[0];
            emvStAid.cOnlinePinCap_b_DF18 = onlinePinCap;
        } else if (bModify) {
            // The default online PIN capability used when modifying is 1.
            byte defaultOnlinePinCap = new byte[]{(byte) 1}[0];
            emvStAid.cOnlinePinCap_b_DF18 = defaultOnlinePinCap;
        }
        byte[] tlvRMBytes = TlvLookup.getTlvValue("9F1D", aidBytes);
        if (tlvRMBytes != null) {
            BytesUtil.copyPrefix(emvStAid.cRiskManage_aid_9F1D, tlvRMBytes, tlvRMBytes.length);
        }
        byte[] bQuickValue = TlvLookup.getTlvValue("9F2D", aidBytes);
        if (bQuickValue != null) {
            Logger.debugLong("EMVUtilsOperate", "9F2D:" + ((int) bQuickValue[0]));
            emvStAid.cQuickChipSupport = bQuickValue[0];
        }
        byte[] bTerminalValue = TlvLookup.getTlvValue("9F33", aidBytes);
        if (bTerminalValue != null) {
            BytesUtil.copyPrefix(emvStAid.szTermCap_b_9F33, bTerminalValue, bTerminalValue.length);
        }
        // The main record is added first. The secondary parameters are added only if that
        // succeeded and one of the five secondary tags was present, and their status then becomes
        // the result.
        int result = NativeClassEmv.Emv_AddAID(emvStAid, 1);
        if (result == 0 && hadAidOther) {
            result = NativeClassEmv.Emv_AddAIDOtherParam(emvStAidOther, 1);
        }
        Logger.warnString("EMVUtilsOperate", "addAID result:" + result);
        return result;
    }

    /**
     * Decodes the hex while ignoring spaces, passes the full byte length to addCapkFromTlv with
     * type 1, and returns its status unchanged.
     */
    @SuppressLint("NewApi")
    private int addCapk(String capk) {
        Logger.warnString("EMVUtilsOperate", "addCAPK: " + capk);
        byte[] capkBytes = HexUtil.hexToBytesIgnoringSpaces(capk);
        int result = addCapkFromTlv(capkBytes, capkBytes.length, 1);
        Logger.debugLong("EMVUtilsOperate", "addCAPK = " + result);
        return result;
    }

    /**
     * Reads only 9F06 from the record. Returns -1 when that tag is absent, otherwise the kernel's
     * delete status.
     */
    private int delAid(String aid) {
        byte[] aidTlvs = HexUtil2.fromHexString(aid);
        Logger.debugLong("EMVUtilsOperate", "delAID" + aid);
        byte[] RidRtnData = TlvLookup.getTlvValue("9F06", aidTlvs);
        if (RidRtnData == null) {
            return -1;
        }
        Logger.debugBytes("delAID", RidRtnData);
        return NativeClassEmv.Emv_DelAID(RidRtnData, RidRtnData.length);
    }

    /**
     * Deletes by the 9F06 value; the status stays -1 when the record lacks that tag.
     */
    private int delCapk(String capk) {
        int status = -1;
        byte[] bCAPK = HexUtil2.fromHexString(capk);
        Logger.debugLong("EMVUtilsOperate", "delCAPK" + capk);
        Logger.debugBytes("delCAPK", bCAPK);
        byte[] bRIDValue = TlvLookup.getTlvValue("9F06", bCAPK);
        if (bRIDValue != null) {
            Logger.debugBytes("delCAPK", bRIDValue);
            status = NativeClassEmv.Emv_DelCAPK(bRIDValue, bRIDValue.length);
        }
        return status;
    }

    /**
     * Returns null when the kernel reports a nonzero status for the index.
     */
    public EmvStTermAid getAid(int index) {
        EmvStTermAid aid = new EmvStTermAid();
        int res = NativeClassEmv.EMV_GetAidByIndex(aid, index);
        Logger.debugLong("EMVUtilsOperate", "EMV_GetAidByIndex index " + index + " ,ret = " + res);
        if (res != 0) {
            return null;
        }
        return aid;
    }

    public int getAidNum() {
        return NativeClassEmv.Emv_GetAIDNum();
    }

    /**
     * Unlike getAid, this ignores the native status, so a failed lookup returns a freshly
     * constructed struct rather than null.
     */
    public EmvStCapk getCapk(int i) {
        Logger.debugLong("EMVUtilsOperate", "EMVGetCAPK > " + i);
        EmvStCapk capk = new EmvStCapk();
        NativeClassEmv.EMV_GetCAPKByIndex(capk, i);
        return capk;
    }

    public int getCapkNum() {
        return NativeClassEmv.Emv_GetCAPKNum();
    }

    /**
     * Returns the struct whatever the native status, with no logging.
     */
    public EmvStTermParam getTermParamRaw() {
        EmvStTermParam termParam = new EmvStTermParam();
        NativeClassEmv.Emv_GetTerminalParam(termParam);
        return termParam;
    }

    /**
     * Fills the same struct as getTermParamRaw. On status 0 it also logs selected fields, the AID
     * and CAPK counts, and a JSON dump. On failure it still returns the unfilled struct.
     */
    public EmvStTermParam getTermParam() {
        EmvStTermParam termParam = new EmvStTermParam();
        int result = NativeClassEmv.Emv_GetTerminalParam(termParam);
        Logger.debugInt("Emv_GetTerminalParam ret", result);
        if (result == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("szTermCap_b_9F33 ").append(HexUtil.bytesToHex(termParam.szTermCap_b_9F33));
            sb.append(",szTermCap_b_9F66 ").append(HexUtil.bytesToHex(termParam.szTransProp_9F66));
            sb.append(",szMerNameLoc_ans ").append(HexUtil.bytesToHex(termParam.szMerNameLoc_ans));
            sb.append(",szTermCountryCode_b_9F1A ").append(HexUtil.bytesToHex(termParam.szTermCountryCode_b_9F1A));
            sb.append(",szCurCode_n_5F2A ").append(HexUtil.bytesToHex(termParam.szCurCode_n_5F2A));
            sb.append(",cEcIndicator_9F7A ").append((int) termParam.cEcIndicator_9F7A);
            sb.append(",cCurExp_n_5F36 ").append((int) termParam.cCurExp_n_5F36);
            sb.append(",szAcqID_n_9F01 ").append(HexUtil.bytesToHex(termParam.szAcqID_n_9F01));
            sb.append(",szAddTermCap_b_9F40 ").append(HexUtil.bytesToHex(termParam.szAddTermCap_b_9F40));
            sb.append(",szRefCurrCode_n_9F3C ").append(HexUtil.bytesToHex(termParam.szRefCurrCode_n_9F3C));
            sb.append(",AID num:").append(getAidNum());
            sb.append(",CAPK num: ").append(getCapkNum());
            Logger.infoString("EMVGetTermConfig", sb.toString());
            Logger.infoString("EMVUtilsOperate", "EMVGetTermConfig:" + new Gson().toJson(termParam));
        }
        return termParam;
    }

    /**
     * Decodes each hex string and passes it through packEmvDataByTag, which writes into one shared
     * buffer of 258 bytes per tag and advances off[0]. Example: three tags give a 774-byte buffer;
     * if they produce 20 bytes, 30 bytes and nothing, off[0] ends at 50 and the first 50 bytes are
     * returned. Returns null when nothing was written.
     */
    public byte[] packEmvData(String[] emvTags, Bundle params) {
        byte[][] tlvData = new byte[emvTags.length][];
        byte[] data = new byte[(emvTags.length * 258)];
        int[] off = new int[1];
        for (int i = 0; i < emvTags.length; i++) {
            tlvData[i] = HexUtil2.fromHexString(emvTags[i]);
            packEmvDataByTag(data, off, tlvData[i], params);
        }
        if (off[0] > 0) {
            return BytesUtil.copyRange(data, 0, off[0]);
        }
        return null;
    }

    /**
     * Op 1 adds with bModify true, taking unset fields from the kernel entry at index 0. Op 2
     * deletes by 9F06 and op 3 resets. Any other op returns -1.
     */
    public int updateAid(int op, String aid) {
        Logger.debugLong("EMVUtilsOperate", "EMVUpdateAID" + op);
        Logger.debugLong("EMVUtilsOperate", "aid final string >> " + aid);
        if (op == 1) {
            return addAid(aid, 0, true);
        }
        if (op == 2) {
            return delAid(aid);
        }
        if (op == 3) {
            // Reset the contact, contactless and default AID files
            MultipleAidConfig.applyContactAidFiles(false);
            // After each file selection, Init_AID and Init_AIDOther are called, so each file set
            // is handled in turn.
            NativeClassEmv.Init_AID();
            NativeClassEmv.Init_AIDOther();
            MultipleAidConfig.applyRfAidFiles(false);
            NativeClassEmv.Init_AID();
            NativeClassEmv.Init_AIDOther();
            NativeClassEmv.EMV_SetFileNameDefault();
            // Only this last Init_AID status, taken after the default file names are set, is
            // returned; the earlier results are discarded.
            int result = NativeClassEmv.Init_AID();
            NativeClassEmv.Init_AIDOther();
            return result;
        }
        return -1;
    }

    /**
     * Uses the same op codes as updateAid: 1 adds from hex TLV, 2 deletes by 9F06, 3 calls
     * Init_CAPK, and any other op returns -1.
     */
    public int updateCapk(int op, String capk) {
        if (op == 1) {
            return addCapk(capk);
        }
        if (op == 2) {
            return delCapk(capk);
        }
        if (op == 3) {
            return NativeClassEmv.Init_CAPK();
        }
        return -1;
    }

    public EmvUtilsOperate() {
    }

    public EmvUtilsOperate(Context context) {
        this.context = context;
    }

    /**
     * Reads the CAPK fields with the kernel's TLV parser in a fixed order: 9F06, 9F22, DF05, DF06,
     * DF07, DF02, DF04, DF03. The first negative status is logged and returned, and no key is
     * added. The 249-byte scratch buffer is cleared before each read, so fields taken from data[0]
     * never see bytes left from an earlier tag.
     */
    int addCapkFromTlv(byte[] tlvData, int datalen, int type) {
        String error;
        EmvStCapk emvStCapk = new EmvStCapk();
        int[] outlen = new int[1];
        byte[] data = new byte[249];
        BytesUtil.fillBytes(data, 0, 249);
        int status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_9F06_TM_AID, tlvData, datalen, data, outlen);
        if (status < 0) {
            error = "Please check 9F66";
        } else {
            BytesUtil.copyPrefix(emvStCapk.szRID_b_9F06, data, outlen[0]);
            BytesUtil.fillBytes(data, 0, 249);
            status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_9F22_TM_CAPKINDEX, tlvData, datalen, data, outlen);
            if (status < 0) {
                error = "Please check 9F22";
            } else {
                // 9F22, DF06 and DF07 each keep only the first byte of their value.
                emvStCapk.cCAPKIndex_b_9F22 = data[0];
                BytesUtil.fillBytes(data, 0, 249);
                status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_DF05_TM_CAPKEXPIRE, tlvData, datalen, data, outlen);
                if (status < 0) {
                    error = "Please check DF05";
                } else {
                    BytesUtil.copyPrefix(emvStCapk.szCAPKExpire_n_DF05, data, outlen[0]);
                    Logger.debugLong("EMVUtilsOperate", "DF05: " + HexUtil.bytesToHex(emvStCapk.szCAPKExpire_n_DF05));
                    BytesUtil.fillBytes(data, 0, 249);
                    status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_DF06_TM_CAPKHASHFLAG, tlvData, datalen, data, outlen);
                    if (status < 0) {
                        error = "Please check DF06";
                    } else {
                        emvStCapk.cCAPKHashFlag_b_DF06 = data[0];
                        BytesUtil.fillBytes(data, 0, 249);
                        status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_DF07_TM_CAPKALGORITHM, tlvData, datalen, data, outlen);
                        if (status < 0) {
                            error = "Please check DF07";
                        } else {
                            emvStCapk.cCAPKFlag_b_DF07 = data[0];
                            BytesUtil.fillBytes(data, 0, 249);
                            status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_DF02_TM_CAPKMOD, tlvData, datalen, data, outlen);
                            if (status < 0) {
                                error = "Please check DF02";
                            } else {
                                BytesUtil.copyPrefix(emvStCapk.szCAPKMod_b_DF02, data, outlen[0]);
                                // The modulus length comes from outlen, which records how many
                                // bytes of the fixed field hold the modulus.
                                emvStCapk.cCAPKModLen = outlen[0];
                                BytesUtil.fillBytes(data, 0, 249);
                                status = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_DF04_TM_CAPKEXPONENT, tlvData, datalen, data, outlen);
                                if (status < 0) {
                                    error = "Please check DF04";
                                } else {
                                    // A one-byte exponent goes into the last byte of the field
                                    if (outlen[0] == 1) {
                                        emvStCapk.szCAPKExponent_b_DF04[2] = data[0];
                                    } else {
                                        BytesUtil.copyPrefix(emvStCapk.szCAPKExponent_b_DF04, data, outlen[0]);
                                    }
                                    Logger.debugBytes("EMVUtilsOperate DF04", emvStCapk.szCAPKExponent_b_DF04);
                                    // cCapkExpLen records the source length wherever the bytes
                                    // were placed. Example: a one-byte exponent sets byte 2 of the
                                    // field while the length is 1; a three-byte exponent is copied
                                    // from byte 0 with length 3.
                                    emvStCapk.cCapkExpLen = outlen[0];
                                    BytesUtil.fillBytes(data, 0, 249);
                                    // A DF03 failure returns its status directly, so it is the
                                    // only failing lookup that does not go through the shared
                                    // error exit at the end.
                                    int status2 = NativeClassEmv.Ex_TLV_GetDataByTag(EmvTagDef.EMV_TAG_DF03_TM_CAPKCHECKSUM, tlvData, datalen, data, outlen);
                                    if (status2 < 0) {
                                        Logger.errorString("EMVUtilsOperate", "Please check DF03");
                                        return status2;
                                    }
                                    BytesUtil.copyPrefix(emvStCapk.szCAPKCheckSum_b_DF03, data, outlen[0]);
                                    emvStCapk.cCheckSumLen = (byte) outlen[0];
                                    BytesUtil.fillBytes(data, 0, 249);
                                    // A kernel status of -6 is reported to callers as -8039; all
                                    // other statuses pass through unchanged.
                                    int result = NativeClassEmv.Emv_AddCAPK(emvStCapk, 49);
                                    Logger.warnString("EMVUtilsOperate", "AddCAPK result:" + result);
                                    if (result == -6) {
                                        result = -8039;
                                    }
                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shared exit for the first seven lookups; status holds the parser's negative value.
        Logger.errorString("EMVUtilsOperate", error);
        return status;
    }
}
