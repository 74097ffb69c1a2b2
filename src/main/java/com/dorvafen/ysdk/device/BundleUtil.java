/*
 * Builds a debug string from a Bundle's entries and hands out an eight-digit sequence number that
 * is read from preferences, incremented and saved back on each call.
 */
package com.dorvafen.ysdk.device;

import android.os.Bundle;

import app.codec.PrefsHelper;
import com.dorvafen.ysdk.App;

public class BundleUtil {

    /**
     * 打印Bundle的键和值
     * @param b Bundle
     * @return 返回字符串
     */
    public static String bundleToString(Bundle b) {
        if(b == null)
            return null;

        String ret = "Bundle{[";

        for(String key : b.keySet()){
            ret += key + "=" + b.get(key) + ", ";
        }

        // Cutting two characters removes the trailing ", " after the last entry. An empty Bundle
        // instead loses "{[" and comes out as "Bundle}]".
        return ret.substring(0, ret.length()-2) + "}]";
    }

    public static String nextSeqNo(){
        try {
            // 流水号获取
            String ret = PrefsHelper.getPrefString(App.getAppContext(), "emv","seq_no","0000");
            // Stored "00000041" gives 41 + 1, saved as "00000042". 99999999 wraps to 0 + 1, saved
            // as "00000001".
            ret = String.format("%08d", (Integer.parseInt(ret)%99999999) + 1);
            PrefsHelper.putPrefString(App.getAppContext(), "emv","seq_no", ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns this fixed value and leaves the stored number as it was.
            return "00000000";
        }
    }
}
