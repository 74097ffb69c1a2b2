/*
 * Collects one magnetic-stripe read into a MagCardInfoEntity. The track setters store the raw
 * strings, use TrackParser to fill the entity's name, expiry and service-code fields, and copy
 * each track into the entity. setTrack2 also decides how track 2 enters the entity: encrypted
 * through one of two DUKPT paths selected by BusinessType, or as plain text. It then hands the
 * stored track1 and track2 fields to JioTrackTlvs.
 */
package com.dorvafen.ysdk.magcard;

import android.os.Bundle;
import android.text.TextUtils;

import app.codec.ByteUtils;
import app.track.TrackPadding;
import app.track.tlv.JioTrackTlvs;
import com.dorvafen.yapi.device.pinpad.DukptCalcObj;
import com.dorvafen.yapi.device.reader.mag.MagCardInfoEntity;
import com.dorvafen.ysdk.BusinessType;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;
import com.dorvafen.ysdk.dukpt.DukptServiceImpl;
import com.dorvafen.ysdk.device.StringPadUtil;

/**
 * 磁条卡数据实体类
 */
public class MagCardData {
    private final String tag = MagCardData.class.getName();
    private String track1;
    private String track2;
    private String track3;
    /**
     * Created once per instance and returned by getCardInfo, so the caller receives the same
     * object the setters keep filling.
     */
    private MagCardInfoEntity cardInfo = new MagCardInfoEntity();

    public MagCardInfoEntity getCardInfo() {
        return cardInfo;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setCardNo(String cardNo) {
        cardInfo.setCardNo(cardNo);
    }

    public void setCardholderName(String cardholderName) {
        cardInfo.setCardholderName(cardholderName);
    }

    public void setExpDate(String expdate) {
        cardInfo.setExpDate(expdate);
    }

    public void setServiceCode(String serviceCode) {
        cardInfo.setServiceCode(serviceCode);
    }

    /**
     * The raw string is stored even when empty; only a non-empty track also gets its holder name
     * parsed and is copied into the entity.
     */
    public void setTrack1(String tk1) {
        this.track1 = tk1;

        if (TextUtils.isEmpty(tk1)) {
            return;
        }

        String cardholderName = TrackParser.parseHolderName(tk1);
        Logger.debugLong("MagCard", "setCardholderName: " + cardholderName);
        // parseHolderName returns empty for names outside 2-26 characters, which leaves any
        // earlier name in the entity.
        if (!TextUtils.isEmpty(cardholderName)) {
            setCardholderName(cardholderName);
        }
        cardInfo.setTk1(tk1);
    }

    public void setTrack1ValidResult(int tk1ValidResultCode) {
        cardInfo.setTk1ValidResult(tk1ValidResultCode);
    }

    public void setTrack2(String tk2) {
        this.track2 = tk2;
        // An empty track 2 returns here, so the entity's tk2, expiry and service code stay
        // unchanged and JioTrackTlvs is not updated.
        if (TextUtils.isEmpty(tk2)) {
            return;
        }

        // Expiry is the four characters after the first separator and service code the next three;
        // each is set only when non-empty.
        String expDate = TrackParser.parseExpDate(tk2);
        if (!TextUtils.isEmpty(expDate)) {
            setExpDate(expDate);
        }

        String serviceCode = TrackParser.parseServiceCode(tk2);
        Logger.debugLong("MagCard", "serviceCode: " + serviceCode);
        if (!TextUtils.isEmpty(serviceCode)) {
            setServiceCode(serviceCode);
        }

        if (BusinessType.isSecondaryType()) {
            // 使用dukpt service 密钥加密
            String tk2encStr = tk2.replace("=", "D");
            Logger.debugLong(tag, "tk2 len:" + tk2encStr.length());
            // 磁道2加密数据需要按照16字节对齐
            if (tk2encStr.length() % 16 != 0) {
                int paddingLen = (tk2encStr.length() / 16 + 1) * 16;
                tk2encStr = StringPadUtil.padString(tk2encStr, TrackPadding.getPaddingChar(), paddingLen, "R");
            }
            DukptCalcObj trackDukptCalcObj = new DukptCalcObj(DukptCalcObj.DukptTypeEnum.DUKPT_DES_KEY_DATA1,
                    DukptCalcObj.DukptOperEnum.DUKPT_ENCRYPT, DukptCalcObj.DukptAlgEnum.DUKPT_ALG_CBC, tk2encStr);
            // On success the bundle carries the KSN and the encrypted data; a null bundle is only
            // logged, and tk2 is not set in the entity.
            Bundle bundle = DukptUtils.dukptCalc(trackDukptCalcObj);
            if (bundle == null) {
                Logger.errorString(tag, "track dukptCalc error");
            } else {
                cardInfo.setKsn(bundle.getString("dukptKsn"));
                cardInfo.setTk2(bundle.getString("dukptData"));
            }
        } else if (BusinessType.getBusinessId().equals("08000000")) {
            // 使用 dukpt service 密钥加密
            try {
                // Same replacement and padding as above, but encrypted through DukptServiceImpl
                // with the key index stored by searchCard; the KSN is read after the compute call,
                // and any exception is printed and leaves tk2 unset.
                String tk2encStr = tk2.replace("=", "D");
                Logger.debugLong(tag, "tk2 len:" + tk2encStr.length());
                if (tk2encStr.length() % 16 != 0) {
                    int paddingLen = (tk2encStr.length() / 16 + 1) * 16;
                    tk2encStr = StringPadUtil.padString(tk2encStr, TrackPadding.getPaddingChar(), paddingLen, "R");
                }
                int keyIndex = DukptUtils.getKeyIndex();
                byte[] ret = DukptServiceImpl.getInstance().dukptCompute(keyIndex,
                        2, 12290,
                        0, 0, tk2encStr.getBytes(), null);
                if (ret != null) {
                    cardInfo.setKsn(DukptServiceImpl.getInstance().getCurrentKsn(DukptUtils.getKeyIndex()));
                    cardInfo.setTk2(ByteUtils.toHexString(ret));
                } else {
                    Logger.errorString(tag, "track dukptCalc error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other business type puts track 2 into the entity unencrypted.
            cardInfo.setTk2(tk2);
        }

        // Reads the track1 field rather than an argument, so it passes whatever setTrack1 stored
        // last.
        JioTrackTlvs.getInstance().setTrack(track1, track2);
    }

    public void setTrack2ValidResult(int tk2ValidResultCode) {
        cardInfo.setTk2ValidResult(tk2ValidResultCode);
    }

    public void setTrack3(String tk3) {
        this.track3 = tk3;
        // Track 3 is copied unchanged, without parsing or encryption, even when empty.
        cardInfo.setTk3(tk3);
    }

    public void setTrack3ValidResult(int tk3ValidResultCode) {
        cardInfo.setTk3ValidResult(tk3ValidResultCode);
    }

}
