/*
 * Holds a DUKPT key and KSN as hex strings, accepting each only at its exact length; a rejected
 * value leaves the previous field untouched.
 */
package com.dorvafen.ysdk.device.pinpad.l;

import android.text.TextUtils;

import com.dorvafen.ysdk.Logger;

public class DukptSession {
    private String key;
    private String ksn;

    public String getKey() {
        return key;
    }

    public String getKsn() {
        return ksn;
    }

    public int setKey(String key){
        if(TextUtils.isEmpty(key)){
            return -1;
        }
        if(key.length()!=32){
            return -1;
        }
        this.key=key;
        return 0;
    }

    /**
     * Empty gives -1, and anything other than 20 characters gives -2.
     */
    public int setKsn(String ksn){
        if(TextUtils.isEmpty(ksn)){
            return -1;
        }
        if(ksn.length()!=20){
            return -2;
        }
        Logger.debugLong("ksn","ksn ="+ksn);
        this.ksn=ksn;
        return 0;
    }
}
