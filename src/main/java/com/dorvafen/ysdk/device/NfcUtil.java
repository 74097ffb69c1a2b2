/*
 * Reports whether NFC can be used right now, using the application context held by App.
 */
package com.dorvafen.ysdk.device;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.dorvafen.ysdk.App;

public class NfcUtil {

    /**
     * 该设备NFC是否可用并已开启
     * @return true 已开启，否则未开启
     */
    public static boolean isNfcEnabled(){

        if(App.getAppContext()==null){
            return false;
        }
        NfcManager manager = (NfcManager) App.getAppContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        // getDefaultAdapter gives null on devices without NFC hardware, so that case and a
        // switched-off adapter both give false.
        return adapter!=null && adapter.isEnabled();
    }
}
