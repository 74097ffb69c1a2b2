/*
 * Parses the whole byte array into a TlvList on every call and returns the first entry with the
 * given tag, or that entry's value, with null when the tag is absent.
 */
package com.dorvafen.ysdk.device;

public class TlvLookup {

    public static byte[] getTlvValue(String tag, byte bytes[]){
        TlvList tlvList = TlvList.fromBytes(bytes);
        TlvObject obj = tlvList.findByTag(tag);
        return obj != null ? obj.getValue() : null;
    }

    public static TlvObject getTlv(String tag, byte bytes[]) {
        TlvList tlvList = TlvList.fromBytes(bytes);
        TlvObject obj = tlvList.findByTag(tag);
        return obj != null ? obj : null;
    }
}
