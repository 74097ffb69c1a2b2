/*
 * Static helpers that read fields out of raw track strings and check their format. The check
 * methods return 0 for a pass and a negative code for a failure, while the parse methods return an
 * empty string when the field is not found. Tracks 2 and 3 use '=', 'd' or 'D' as the separator
 * and track 1 uses '^'. Account offsets on track 3 skip two leading characters.
 */
package com.dorvafen.ysdk.magcard;

import android.text.TextUtils;

import app.codec.BytesUtil;

/**
 * 磁道解析类
 */
public class TrackParser {

    /**
     * Returns 0 for every input, including null.
     */
    public static int checkTrack1(String tk1) {
        int ret = 0;
        return ret;
    }

    /**
     * 1.字符：0-9,=,D
     * 2.长度: 最长37,最小24
     * 3.分隔符位置(主账号长度)须在13-19之间
     */
    public static int checkTrack2Format(String tk2) {
        // An empty or null track fails here, whereas checkTrack3Format passes an empty track.
        if (TextUtils.isEmpty(tk2)) {
            return -1;
        }

        int ret = 0;
        byte[] tk2Array = tk2.getBytes();
        int splitIndex = 0;

        if (tk2Array.length > 37 || tk2Array.length < 24) {
            ret = -1;
            return ret;
        }

        if (tk2Array.length > 0) {
            // splitIndex holds the last separator found; with none it stays 0 and the range check
            // fails.
            for (int i = 0; i < tk2Array.length; i++) {
                if ((tk2Array[i] >= 0x30 && tk2Array[i] <= 0x39) || tk2Array[i] == 0x3D || tk2Array[i] == 0x64 // 大D小D都算
                        || tk2Array[i] == 0x44) {
                    if (tk2Array[i] == '=' || tk2Array[i] == 'd' || tk2Array[i] == 'D') {
                        splitIndex = i;
                    }
                } else {
                    return -1;
                }
            }

            // 主账号长度须在13-19之间
            if (splitIndex < 13 || splitIndex > 19) {
                return -1;
            }
        }

        return ret;
    }

    /**
     * 长度最长104, 跳过前2位后的主账号长度须在13-19之间
     */
    public static int checkTrack3Format(String tk3) {
        // Returns 0 for empty input or a good track, and -3 when the track is over 104 bytes or
        // the account length falls outside 13-19.
        int ret = 0;

        if (TextUtils.isEmpty(tk3)) {
            ret = 0;
            return ret;
        }

        byte[] tk3Array = tk3.getBytes();
        int splitIndex = 0;

        if (tk3Array.length > 104) {
            ret = -3;
            return ret;
        }

        if (tk3Array.length > 0) {
            // The search starts at index 2 and stops at the first separator, so a separator at
            // index 18 gives an account length of 16; with no separator, 0 is kept and the track
            // fails.
            for (int i = 2; i < tk3Array.length; i++) {
                if (tk3Array[i] == '=' || tk3Array[i] == 'd' || tk3Array[i] == 'D') {
                    splitIndex = i - 2;
                    break;
                }
            }

            if (splitIndex < 13 || splitIndex > 19) {
                return -3;
            } else {
                return 0;
            }
        }

        return ret;
    }

    /**
     * Takes the account from track 2 when it is non-empty, otherwise from track 3 starting at
     * index 2. The separator is searched only within the first 37 or 104 bytes, and none found
     * gives an empty result. A separator beyond index 19 (track 2) or 21 (track 3) cuts the number
     * at that index.
     */
    public static String parseCardNo(String[] tks) {
        String cardNo = "";

        byte[] tk2 = tks[1].getBytes();
        byte[] tk3 = tks[2].getBytes();

        if (tk2.length > 0) {
            int dIndex = 0;
            final int size = Math.min(37, tk2.length);
            while (dIndex < size && (tk2[dIndex] != '=' && tk2[dIndex] != 'D' && tk2[dIndex] != 'd')) {
                dIndex++;
            }
            if (dIndex == size) {
                return "";
            }

            int cardNoEnd = 19;
            if (dIndex > cardNoEnd) {
                cardNo = BytesUtil.substring(tks[1], 0, cardNoEnd);
            } else {
                cardNo = BytesUtil.substring(tks[1], 0, dIndex);
            }
        } else if (tk3.length > 0) {
            int dIndex = 0;
            final int size = Math.min(104, tk3.length);
            while (dIndex < size && (tk3[dIndex] != '=' && tk3[dIndex] != 'D' && tk3[dIndex] != 'd')) {
                dIndex++;
            }
            if (dIndex == size) {
                return "";
            }

            int cardNoEnd = 21;
            if (dIndex > cardNoEnd) {
                cardNo = BytesUtil.substring(tks[2], 2, cardNoEnd);
            } else {
                cardNo = BytesUtil.substring(tks[2], 2, dIndex);
            }
        }
        return cardNo;
    }

    /**
     * Returns the four characters after the first separator, so a separator at index 16 gives
     * indices 17-20; with no separator the result is empty.
     */
    public static String parseExpDate(String tk2) {
        String expDate = "";

        byte[] tk2Array = tk2.getBytes();

        int dIndex = 0;
        for (int i = 0; i < tk2Array.length; i++) {
            if (tk2Array[i] == '=' || tk2Array[i] == 'd' || tk2Array[i] == 'D') {
                dIndex = i;
                expDate = BytesUtil.substring(tk2, dIndex + 1, dIndex + 5);
                break;
            }
        }

        return expDate;
    }

    /**
     * Skips the separator and the four expiry characters and returns the next three: a separator
     * at index 16 gives indices 21-23.
     */
    public static String parseServiceCode(String tk2) {
        String serviceCode = "";

        byte[] tk2Array = tk2.getBytes();

        int dIndex = 0;
        for (int i = 0; i < tk2Array.length; i++) {
            if (tk2Array[i] == '=' || tk2Array[i] == 'd' || tk2Array[i] == 'D') {
                dIndex = i + 5;
                serviceCode = BytesUtil.substring(tk2, dIndex, dIndex + 3);
                break;
            }
        }

        return serviceCode;
    }

    /**
     * 取磁道1中两个'^'之间的持卡人姓名(长度2-26)
     */
    public static String parseHolderName(String tk1) {
        String cardHolderName;

        byte[] tk1Array = tk1.getBytes();
        // With no '^' the start is the array length, so the name size is 0 and the result is
        // empty.
        int holderNameStartIndex = tk1Array.length;

        for (int i = 0; i < tk1Array.length; i++) {
            if (tk1Array[i] == '^') {
                holderNameStartIndex = i + 1;
                break;
            }
        }

        int holderNameEndIndex = tk1Array.length;
        for (int j = holderNameStartIndex; j < tk1Array.length; j++) {
            if (tk1Array[j] == '^') {
                holderNameEndIndex = j;
                break;
            }
        }

        int holderNameSize = holderNameEndIndex - holderNameStartIndex;
        // Sizes 2-26 are kept, so a track with "^AB/C^" yields the 4-character name "AB/C";
        // without a second '^', the name runs to the end of the track.
        if (holderNameSize > 26 || holderNameSize <= 1) {
            cardHolderName = "";
        } else {
            cardHolderName = BytesUtil.substring(tk1, holderNameStartIndex,
                    holderNameStartIndex + holderNameSize);
        }

        return cardHolderName;
    }

}
