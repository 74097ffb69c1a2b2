/*
 * Wraps another ByteTransform and rewrites selected TLV tags on the way out. init stores the
 * delegate and has DukptKeyManager prepare keys. Each transform call then records the path id and
 * fetches the tag from the delegate. Mostly only when BusinessType reports business enabled, it
 * packs track 2 through DukptKeyManager, derives or masks the card number from track 2, or returns
 * a value held in a field.
 */
package app.track.tlv;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.codec.ByteUtils;
import app.codec.BytesUtil;
import app.track.TrackPadding;

import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.crypto.ByteTransform;
import com.dorvafen.ysdk.device.HexUtil;
import com.dorvafen.ysdk.device.HexUtil2;
import com.dorvafen.ysdk.device.TlvList;
import com.dorvafen.ysdk.device.TlvObject;
import com.dorvafen.ysdk.device.pinpad.l.DukptKeyManager;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;
import com.dorvafen.ysdk.magcard.TrackParser;

public class JioTrackTlvs extends ByteTransform {
    private static JioTrackTlvs instance;

    private JioTrackTlvs() {

    }

    /**
     * Latest path id from transform, reused by getTlvValue when deriving track 2 and the card
     * number.
     */
    private int pathId;
    private String track1;
    private String track2;
    /**
     * When true, track 2 is read from tag 9F6B, not 57.
     */
    private boolean useTrack2Tag;
    private byte[] value00C7;
    /**
     * Returned for 00C0; replaced by the last KSN after each enabled 6B or 00C2 request.
     */
    private byte[] value00C0;
    private byte[] value00C1;
    /**
     * Set by init; every lookup dereferences it, so calling transform before init throws.
     */
    private ByteTransform delegate;

    // Keeps the first 6 and the last 4 characters, replaces the rest with 'F'
    private String maskPan(String track2pan) {
        byte[] panBts = track2pan.getBytes();
        int len = panBts.length;
        // Input under 10 characters returns an empty string; "1234567890123456" becomes
        // "123456FFFFFF3456".
        if (len < 10) return "";
        for (int i = 6; i < len - 4; i++) {
            panBts[i] = 'F';
        }
        return BytesUtil.toGbkString(panBts);
    }

    /**
     * Passes the hex of track 2 to TrackParser.parseCardNo as the middle of three track slots,
     * then turns the number back into bytes with "F" as the padding character.
     */
    private byte[] buildPan() {
        byte[] track2Bytes = getTrack2Bytes();
        Log.d("JioTrackTlvs", "getCardNum len:" + (track2Bytes == null ? 0 : track2Bytes.length));
        String retPan = TrackParser.parseCardNo(new String[]{"", HexUtil2.toHexString(track2Bytes), ""});
        Log.d("JioTrackTlvs", "retPan len:" + (retPan == null ? 0 : retPan.length()));
        return ByteUtils.hexStringToBytesPadded(retPan, "F");
    }

    public static JioTrackTlvs getInstance() {
        if (instance == null) {
            synchronized (JioTrackTlvs.class) {
                if (instance == null) {
                    instance = new JioTrackTlvs();
                }
            }
        }
        return instance;
    }

    private byte[] getTlvValue(String tag) {
        return delegate.transform(HexUtil2.fromHexString(tag), pathId);
    }

    private byte[] getTrack2Bytes() {
        String tag = useTrack2Tag ? "9F6B" : "57";
        return getTlvValue(tag);
    }

    @Override
    public byte[] transform(byte[] tag, int pathId) {
        Logger.infoString("JioTrackTlvs", "getTlvs tag:" + ByteUtils.toHexString(tag));
        Logger.infoString("JioTrackTlvs", "getTlvs pathId:" + pathId);
        // Stored before the branches because buildPan and getTrack2Bytes look tags up with this
        // path id.
        this.pathId = pathId;
        String strTag = HexUtil2.toHexString(tag);
        byte[] tlvValue = delegate.transform(tag, pathId);
        Logger.infoString("JioTrackTlvs", "strTag:" + strTag);
        Logger.infoString("JioTrackTlvs", "tlvValue len:" + (tlvValue == null ? 0 : tlvValue.length));
        // First match wins; with business disabled, tags 57, 00C0, 00C1, 00C4 and 00C7 return the
        // delegate's value unchanged.
        if (TextUtils.equals(strTag, "57") && BusinessType.isBusinessEnabled()) {
            byte[] dukptTlv = DukptKeyManager.getInstance().packDes57Tlv(tag, tlvValue, false, "");
            return dukptTlv;
        } else if (TextUtils.equals(strTag, "5A") && tlvValue == null) {
            byte[] tlvPadding = buildPan();
            return tlvPadding;
        } else if (TextUtils.equals(strTag, "00C0") && BusinessType.isBusinessEnabled()) {
            return value00C0;
        } else if (TextUtils.equals(strTag, "00C4") && BusinessType.isBusinessEnabled()) {
            // The hex round trip gives maskPan one character per digit, so only the first six and
            // last four digits survive.
            byte[] tlvPrased = HexUtil2.fromHexString(maskPan(HexUtil2.toHexString(buildPan())));
            return tlvPrased;
        } else if (TextUtils.equals(strTag, "00C1") && BusinessType.isBusinessEnabled()) {
            return value00C1;
        } else if (TextUtils.equals(strTag, "00C7") && BusinessType.isBusinessEnabled()) {
            return value00C7;
        } else if (TextUtils.equals(strTag, "6B")) {
            byte[] tlvPrased = getTrack2Bytes();
            Logger.debugLong("JioTrackTlvs", "track2 len:" + (tlvPrased == null ? 0 : tlvPrased.length));
            if (BusinessType.isBusinessEnabled()) {
                tlvPrased = DukptKeyManager.getInstance().packDes57Tlv(tag, tlvPrased, false, strTag);
                value00C0 = HexUtil2.fromHexString(DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
            }
            return tlvPrased;
        } else if (TextUtils.equals(strTag, "00C2")) {
            byte[] track2 = getTrack2Bytes();

            byte[] cardNum = buildPan();
            Logger.debugLong("JioTrackTlvs", "track2 len:" + (track2 == null ? 0 : track2.length));
            Logger.debugLong("JioTrackTlvs", "cardNum len:" + (cardNum == null ? 0 : cardNum.length));

            byte[] tlvPrased = null;
            if (BusinessType.isBusinessEnabled()) {
                TlvObject track2Tlv = TlvObject.of("57", track2);
                TlvObject panTlv = TlvObject.of("5A", cardNum);
                String hexPan = track2Tlv.toString() + panTlv.toString();
                byte[] track = TlvList.fromHexString(hexPan).toBytes();
                Logger.debugLong("JioTrackTlvs", "track len:" + (track == null ? 0 : track.length));
                tlvPrased = DukptKeyManager.getInstance().packDes57Tlv(tag, track, false, "57");
                value00C0 = HexUtil2.fromHexString(DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
            }
            return tlvPrased;
        } else if (TextUtils.equals(strTag, "00D0") && BusinessType.isBusinessEnabled()){
        } else if (TextUtils.equals(strTag, "00E0") && BusinessType.isBusinessEnabled()) {
            // Needs track 2 from setTrack; without it nothing is encrypted.
            if (TextUtils.isEmpty(track2)) return null;
            return ByteUtils.hexStringToBytes(encryptTrackData(track1, track2));
        } else {
            return tlvValue;
        }
        // Reached only by the empty 00D0 branch, so 00D0 with business enabled returns null.
        return null;
    }

    /**
     * Frames both tracks and lays them in a padded buffer. With business enabled it returns the
     * DUKPT-encrypted buffer as a string.
     */
    public String encryptTrackData(String track1, String track2) {
        Logger.debugLong("JioTrackTlvs", (track1 == null ? 0 : track1.length()) + "," + (track2 == null ? 0 : track2.length()));
        if (TextUtils.isEmpty(track1)) {
            track1 = "";
        }
        StringBuilder tk1 = new StringBuilder();
        tk1.append("VN");
        tk1.append("%");
        tk1.append(track1);
        tk1.append("?");
        Logger.debugLong("JioTrackTlvs", "tk1 len " + tk1.length());

        StringBuilder tk2 = new StringBuilder();
        tk2.append("W';");
        tk2.append(track2);
        tk2.append("?");
        tk2.append("X");
        Logger.debugLong("JioTrackTlvs", "tk2 len " + tk2.length());

        byte[] tk1_data = tk1.toString().getBytes();
        byte[] tk2_data = tk2.toString().getBytes();

        // Track 1 sits at the start and track 2 ends at the last byte, with 0xFF between them.
        // Tracks of 10 and 20 characters give frames of 14 and 25 bytes, so 39 rounds up to 48,
        // leaving 9 padding bytes.
        int dataLen = tk1_data.length + tk2_data.length;
        dataLen = (dataLen + 16 - 1) / 16 * 16;//16字节对齐
        Logger.debugLong("JioTrackTlvs", "input data len" + dataLen);
        byte[] input_data = new byte[dataLen];

        //全部填充F
        BytesUtil.fillBytesRange(input_data, 0, TrackPadding.getPaddingValue(), dataLen);

        //拷贝轨道1数据
        BytesUtil.copyPrefix(input_data, tk1_data, tk1_data.length);
        //拷贝轨道2数据
        BytesUtil.copyBytesAt(input_data, dataLen - tk2_data.length, tk2_data, 0, tk2_data.length);

        // When enabled, the buffer's hex is CBC-encrypted with the DUKPT DES data key and
        // "dukptData" is returned, or null if no bundle comes back. When disabled, the raw tracks
        // are returned joined, without frames or padding.
        if (BusinessType.isBusinessEnabled()){
            DukptCalcObj dukptCalcObj = new DukptCalcObj(DukptCalcObj.DukptTypeEnum.DUKPT_DES_KEY_DATA1,
                    DukptCalcObj.DukptOperEnum.DUKPT_ENCRYPT, DukptCalcObj.DukptAlgEnum.DUKPT_ALG_CBC);
            dukptCalcObj.setData(HexUtil.bytesToHex(input_data));
            DukptUtils.setCalcObj(dukptCalcObj);
            Bundle bundle = DukptUtils.dukptCalc(DukptUtils.getCalcObj());
            if (bundle != null) {
                return bundle.getString("dukptData");
            } else {
                Logger.errorString("desTrackData", "desTrackData calc error");
            }
        }else {
            return track1+track2;
        }
        return null;
    }

    public void setUseTrack2Tag(boolean useTrack2Tag) {
        this.useTrack2Tag = useTrack2Tag;
    }

    public void setValue00C7(byte[] value) {
        this.value00C7 = value;
    }

    public void setValue00C1(byte[] value) {
        this.value00C1 = value;
    }

    public void setTrack(String track1, String track2) {
        Log.d("JioTrackTlvs", "setTrack >> ");
        this.track1 = track1;
        this.track2 = track2;
    }

    public void init(ByteTransform delegate, Bundle data) {
        this.delegate = delegate;
        DukptKeyManager.getInstance().prepareKey(data);
    }

    /**
     * Kept only until an enabled 6B or 00C2 request replaces it.
     */
    public void setValue00C0(byte[] value) {
        this.value00C0 = value;
    }

}
