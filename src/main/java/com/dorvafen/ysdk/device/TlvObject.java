/*
 * Represents one BER-TLV style element as its raw bytes plus a lazily decoded tag in hex, value
 * length and value. The builders of, ofRaw and ofPartial encode tag, length and value into raw
 * with encodeLength. parse goes the other way: it first measures the element with encodedSize, so
 * truncated or malformed input gives an object with no raw. Decoding uses tagSize, lengthFieldSize
 * and readLengthField, and the getters cache what they decode in the fields.
 */
package com.dorvafen.ysdk.device;

import app.codec.BytesUtil;

import java.util.Arrays;

public class TlvObject {

    private byte[] raw;
    private String tagHex;
    private byte[] value;
    /**
     * -1 marks the length as not yet decoded.
     */
    private int valueLength = -1;

    private TlvObject(){
    }


    /**
     * 读取长度
     * @param from 长度字段开始位置
     * @param fieldSize 长度字段占用的字节数
     */
    private static int readLengthField(byte[] data, int from, int fieldSize){
        if(fieldSize == 1){
            // Only reached when the byte's high bit is clear, so the signed byte is 0..127.
            return data[from];
        }
        int length = 0;
        // Starts at 1 to skip the 0x8N marker byte; e.g. 82 01 00 reads 0x0100 = 256. It returns
        // -1 before a shift could overflow the int.
        for (int i=1; i<fieldSize; i++){
            if(length > (Integer.MAX_VALUE >> 8)){
                return -1;
            }
            length = length<<8 | (data[from+i]&0xFF);
        }
        return length;
    }

    /**
     * 根据指定tag与value构建tlv
     * tag 仅支持16进制表示
     */
    public static TlvObject of(String tag, byte[] value){
        final byte[] tagBin = HexUtil.hexToBytesUpper(tag);

        TlvObject obj = new TlvObject();
        // The value array is stored and appended as given, and the length field is derived from
        // its size.
        obj.raw = HexUtil.concatVarargs(tagBin, encodeLength(value.length), value);
        obj.tagHex = tag;
        obj.valueLength = value.length;
        obj.value = value;
        return obj;
    }


    public static TlvObject ofRaw(byte[] tagBin, byte[] value){

        final String tag = HexUtil.bytesToHex(tagBin);
        TlvObject obj = new TlvObject();
        obj.raw = HexUtil.concatVarargs(tagBin, encodeLength(value.length), value);
        obj.tagHex = tag;
        obj.valueLength = value.length;
        obj.value = value;
        return obj;
    }

    /**
     * 根据指定tag与value构建tlv数据
     * tag 支持二进制表示
     * value数据存在缩减
     * @param contentSize 实际能取到的value长度
     */
    public static TlvObject ofPartial(byte[] tagBin, byte[] value, int contentSize){

        final String tag = HexUtil.bytesToHex(tagBin);
        TlvObject obj = new TlvObject();
        // raw carries only contentSize bytes and a length of contentSize. valueLength and value
        // keep the full array, so getRaw and getValue differ in size for such objects.
        obj.raw = HexUtil.concatVarargs(tagBin, encodeLength(contentSize), BytesUtil.copyRange(value,0, contentSize));
        obj.tagHex = tag;
        obj.valueLength = value.length;
        obj.value = value;
        return obj;
    }



    /**
     * 从字节数组中取指定位置,解析出tag与value以及tlv总长度
     */
    public static TlvObject parse(byte[] data, int from){

        final int totalLen = encodedSize(data,from);

        TlvObject obj = new TlvObject();
        if(totalLen < 0){
            // hasData() reports false for this result.
            return obj;
        }
        obj.raw = HexUtil.copyRange(data,from,totalLen);
        // Decodes and caches every part now, so later getter calls just return fields. Example: 9F
        // 02 01 AA gives tag "9F02", length 1, value {AA} and total 4.
        obj.getTagHex();
        obj.getValueLength();
        obj.getValue();
        return obj;
    }



    private static int encodedSize(byte[] data, int from) {

        if(from < 0 || from >= data.length){
            return -1;
        }
        final int tagSize = tagSize(data,from);
        int start = from+tagSize;
        if(start >= data.length){
            return -1;
        }
        final int lengthSize = lengthFieldSize(data, start);
        // Each step checks that the next field fits in the bytes left, so a value running past the
        // end yields -1.
        if(lengthSize > data.length - start){
            return -1;
        }

        final int valueLength = readLengthField(data,start,lengthSize);
        if(valueLength < 0 || valueLength > data.length - start - lengthSize){
            return -1;
        }
        return tagSize+lengthSize+valueLength;
    }

    private static int lengthFieldSize(byte[] data, int start) {
        final byte lengthMask = (byte)0x80;
        final byte firstLengthMaskCleared = (byte)0x7F;

        final byte aByte = data[start];
        if((aByte&lengthMask)==0){
            return 1;
        }
        final byte lower = (byte) (aByte&firstLengthMaskCleared);
        // Example: 0x81 means one length byte follows, so the size is 2. A lone 0x80 gives size 1,
        // readLengthField then returns -128, and encodedSize rejects that.
        final int len = lower+1;
        return len;
    }

    private static int tagSize(byte[] data, int start) {

        final byte tagMask1 = 0x1F;

        final byte aByte = data[start];
        // Low five bits all set mark a multi-byte tag. A second byte with its high bit set makes
        // it 3 bytes, the most this code reads.
        if((aByte&tagMask1)==tagMask1){
            if((start+1)<data.length){
                byte tagMask2 = (byte)0x80;
                final byte tagByte2 = data[start + 1];
                if(tagMask2 ==(tagByte2&tagMask2)){
                    return 3;
                }
            }
            return 2;
        }
        return 1;
    }

    private static byte[] encodeLength(int length){

        // Lengths up to 0x7F fit one byte, 0x80..0xFE use 81 NN and 0xFF..0xFFFE use 82 HH LL;
        // e.g. 300 becomes 82 01 2C. Lengths of 0xFFFF and above also reach the last line, so
        // callers keep values below 0xFFFF.
        if(length>0x7F&&length<0xFF){
            byte lenltag = (byte) 0x81;
            byte len0 = (byte) (length);
            return new byte[]{lenltag,len0};
        }
        if(length>=0xFF &&length<0xFFFF){
            byte lenltag = (byte) 0x82;
            byte len0 = (byte) (length>>8&0xFF);
            byte len1 = (byte) (length&0xFF);
            return new byte[]{lenltag,len0,len1};
        }
        return new byte[]{(byte) length};

    }


    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TlvObject)) {
            return false;
        }
        byte[] otherRaw = ((TlvObject) o).raw;
        // Equality is byte-for-byte over raw; an object without raw equals only itself.
        if(this.raw!=null&&otherRaw!=null){
            return Arrays.equals(this.raw,otherRaw);
        }else{
            return false;
        }
    }

    /**
     * 获取value
     */
    public byte[] getValue(){
        if(value!= null){
            return value;
        }

        final int len = getValueLength();
        // The value is the tail of raw, after the tag and length fields.
        value = HexUtil.copyBytes(raw,raw.length-len,len);
        return value;
    }

    /**
     * 获取长度
     */
    public int getValueLength() {
        if(valueLength >-1){
            return valueLength;
        }
        int totalLen = 0;
        int tagSize = tagSize(raw, 0);

        int lengthFieldSize = lengthFieldSize(raw, tagSize);
        if(lengthFieldSize==1){
            // Single-byte lengths are returned without caching. Multi-byte ones are decoded the
            // same way as in readLengthField and then stored.
            return raw[tagSize];
        }
        for (int i=1; i<lengthFieldSize ; i++){
            totalLen = totalLen<<8 | (raw[tagSize+i]&0xFF);
        }
        valueLength = totalLen;
        return totalLen;
    }

    /**
     * tlv的二进制形式
     */
    public byte[] getRaw() {
        return raw;
    }

    /**
     * tlv的tag encoding
     */
    public String getTagHex() {
        if(tagHex!=null){
            return tagHex;
        }

        final int tagSize = tagSize(raw, 0);
        // The tag bytes are rendered as uppercase hex, e.g. 9F 02 gives "9F02".
        final byte[] copyRange = HexUtil.copyRange(raw, 0, tagSize);
        tagHex = HexUtil.bytesToHex(copyRange);

        return tagHex;
    }


    public boolean hasData(){
        return raw!=null;
    }

    @Override
    public String toString() {
        if(raw==null){
            return super.toString();
        }
        return HexUtil.bytesToHex(raw);
    }

}
