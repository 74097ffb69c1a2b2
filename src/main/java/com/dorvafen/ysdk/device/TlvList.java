/*
 * Holds an ordered list of TlvObject entries parsed back to back from a byte array or hex string,
 * and rebuilds bytes by joining each entry's raw form. Parsing moves forward by each object's raw
 * length, so one entry's size decides where the next begins. Lookup returns the first entry with a
 * matching tag in parse order.
 */
package com.dorvafen.ysdk.device;

import java.util.ArrayList;
import java.util.List;

public class TlvList {

    private List<TlvObject> tlvs = new ArrayList<>();

    public static TlvList fromHexString(String hex) {
        byte bytes[] = HexUtil.hexToBytesUpper(hex);
        return fromBytes(bytes);
    }

    public static TlvList fromBytes(byte[] bytes) {
        TlvList tlvList = new TlvList();
        int pos = 0;
        // An empty array yields an empty list. An entry without data makes add throw, which ends
        // the whole parse.
        while (pos < bytes.length) {
            TlvObject obj = TlvObject.parse(bytes, pos);
            tlvList.add(obj);
            pos += obj.getRaw().length;
        }
        return tlvList;
    }

    public void add(TlvObject tlvObject) {
        if (!tlvObject.hasData())
            throw new IllegalArgumentException("tlv is not valid!");
        tlvs.add(tlvObject);
    }

    public TlvObject findByTag(String tag16) {
        for (TlvObject tlv : tlvs){
            // Tags match by exact string equality, so letter case must agree with getTagHex.
            if(tlv.getTagHex().equals(tag16))
                return tlv;
        }
        return null;
    }

    public byte[] toBytes() {
        byte[][] tlvBytes = new byte[tlvs.size()][];
        for (int i = 0; i < tlvs.size(); i++) {
            tlvBytes[i] = tlvs.get(i).getRaw();
        }
        return HexUtil.concatVarargs(tlvBytes);
    }

    @Override
    public String toString() {
        // An empty list falls back to Object.toString rather than an empty hex string.
        if(tlvs.isEmpty())
            return super.toString();

        byte[] bytes = toBytes();
        return HexUtil.bytesToHex(bytes);
    }
}
