/*
 * Compresses a byte array as a single block. The output is a 9-byte header followed by groups of
 * up to 31 items, and each group is led by a 4-byte little-endian control word whose bits mark
 * each item as a literal byte or a back-reference. Level 1 finds matches through a 4096-slot hash
 * of three-byte sequences and encodes the slot number itself, so a reader must rebuild the same
 * table. Level 3 keeps up to 16 earlier positions per slot and encodes explicit distances. Input
 * that shrinks too little is returned uncompressed behind the same header.
 */
package com.dorvafen.ysdk.bluetooth;

public final class LzCompressor {

    public static byte[] compress(final byte[] data, final int compressLevel) {
        final int length = data.length;
        final byte[] out = new byte[length + 400];
        final int[] fastMap = new int[4096];
        final byte[] fastPosLen = new byte[4096];
        // The main loop stops at length − 11, so 3-byte reads and match comparisons ahead of
        // curPos stay in range; the last bytes are emitted as literals by the tail loop. For input
        // shorter than 11 bytes this value is negative, and every byte becomes a literal.
        final int endPosition = length - 6 - 4 - 1;
        if (compressLevel != 1 && compressLevel != 3) {
            throw new RuntimeException("Java version only supports level 1 and 3");
        }
        // level 1 keeps one position per hash slot, level 3 keeps 16
        final int[][] fullMap = (compressLevel == 1) ? new int[4096][1] : new int[4096][16];
        // Empty input yields an empty array with no header, but the level check above still runs
        // first.
        if (length == 0) {
            return new byte[0];
        }
        // 9 header bytes followed by the first 4-byte control word
        int outPos = 13;
        int curPos = 0;
        int val24 = 0;
        if (endPosition >= 0) {
            val24 = (int) readLittleEndian(data, 0, 3);
        }
        // Starts with only bit 31 set as a sentinel. Each item shifts the word right by one,
        // pushing in a 1 for a match or a 0 for a literal. The sentinel reaches bit 0 after 31
        // items, which marks the word as full.
        long ctrlBit = 2147483648L;
        // Position of the current control word; its 4 bytes are reserved before its items are
        // written.
        int flushCtrlPos = 9;
        int literalCount = 0;
        while (curPos <= endPosition) {
            if ((ctrlBit & 0x1L) == 0x1L) {
                // Checked at each control-word boundary once more than three quarters of the input
                // is consumed. Example: length 1000 and curPos 800 give a limit of 800 − 25 = 775,
                // so an outPos of 776 or more returns the stored form of 1009 bytes with header
                // bit 0 clear.
                if (curPos > (length >> 2) * 3 && outPos > curPos - (curPos >> 5)) {
                    final byte[] result = new byte[length + 9];
                    writeHeader(result, compressLevel, false, length, length + 9);
                    System.arraycopy(data, 0, result, 9, length);
                    return result;
                }
                // Writes the full word with the sentinel shifted out and bit 31 set, then reserves
                // 4 bytes for the next word.
                writeLittleEndian(out, flushCtrlPos, ctrlBit >>> 1 | 0x80000000L, 4);
                ctrlBit = 2147483648L;
                flushCtrlPos = outPos;
                outPos += 4;
            }
            if (compressLevel == 1) {
                // fastMap holds the last three-byte value seen in each slot, so cacheDiff == 0
                // proves the bytes really match, not just their hash. fastPosLen serves as a flag
                // that the literal path has filled the slot.
                final int hash = (val24 >>> 12 ^ val24) & 0xFFF;
                final int candidate = fullMap[hash][0];
                final int cacheDiff = fastMap[hash] ^ val24;
                fastMap[hash] = val24;
                fullMap[hash][0] = curPos;
                boolean useMatch = false;
                if (cacheDiff == 0 && fastPosLen[hash] != 0) {
                    // The earlier position must be at least 3 bytes back. A distance of 1 is
                    // allowed only inside a run, where at least three literals came just before
                    // and the byte equals the three before it and the two after it.
                    if (curPos - candidate > 2) {
                        useMatch = true;
                    } else if (curPos == candidate + 1 && literalCount >= 3 && curPos > 3
                            && data[curPos] == data[curPos - 3] && data[curPos] == data[curPos - 2]
                            && data[curPos] == data[curPos - 1] && data[curPos] == data[curPos + 1]
                            && data[curPos] == data[curPos + 2]) {
                        useMatch = true;
                    }
                }
                if (useMatch) {
                    ctrlBit = ctrlBit >>> 1 | 0x80000000L;
                    int matchEnd = curPos + 3;
                    if (data[candidate + 3] != data[matchEnd]) {
                        // Low nibble 1 marks a 3-byte match packed into two bytes next to the hash
                        // slot.
                        final int token = hash << 4 | 1;
                        out[outPos] = (byte) token;
                        out[outPos + 1] = (byte) (token >>> 8);
                        outPos += 2;
                    } else {
                        int maxMatchLen = length - 4 - curPos + 1 - 1;
                        if (maxMatchLen > 255) {
                            maxMatchLen = 255;
                        }
                        matchEnd = curPos + 4;
                        if (data[candidate + matchEnd - curPos] == data[matchEnd]) {
                            matchEnd++;
                            if (data[candidate + matchEnd - curPos] == data[matchEnd]) {
                                int len;
                                do {
                                    matchEnd++;
                                    len = matchEnd - curPos;
                                } while (data[candidate + len] == data[matchEnd] && len < maxMatchLen);
                            }
                        }
                        final int matchLen = matchEnd - curPos;
                        final int token = hash << 4;
                        // A length of 4–17 is stored in the low nibble as matchLen − 2, taking two
                        // bytes (for example, 10 becomes 8). Lengths of 18 and up leave the nibble
                        // 0 and put the length in a third byte (for example, 20 becomes 0x14).
                        if (matchLen >= 18) {
                            writeLittleEndian(out, outPos, token | matchLen << 16, 3);
                            outPos += 3;
                        } else {
                            final int word = token | (matchLen - 2);
                            out[outPos] = (byte) word;
                            out[outPos + 1] = (byte) (word >>> 8);
                            outPos += 2;
                        }
                    }
                    val24 = (int) readLittleEndian(data, matchEnd, 3);
                    curPos = matchEnd;
                    literalCount = 0;
                } else {
                    literalCount++;
                    fastPosLen[hash] = 1;
                    out[outPos] = data[curPos];
                    ctrlBit >>>= 1;
                    curPos++;
                    outPos++;
                    // Rolls the three-byte window forward by one byte, dropping the low byte and
                    // adding data[curPos + 2] as the new high byte.
                    val24 = val24 >>> 8 & 0xFFFF | (data[curPos + 2] & 0xFF) << 16;
                }
            }
            else {
                // Level 3 rereads the window on every step, because a match can advance curPos by
                // more than one.
                val24 = (int) readLittleEndian(data, curPos, 3);
                int maxMatchLen = length - 4 - curPos + 1 - 1;
                if (maxMatchLen > 255) {
                    maxMatchLen = 255;
                }
                final int hash = ((val24 ^ val24 >>> 12) & 0xFFF);
                // fastPosLen counts insertions per slot in a wrapping byte, and fullMap[hash] is a
                // 16-entry ring written at count & 0xF. The break scans only the filled entries
                // while there are fewer than 16; once the count passes 16, or turns negative after
                // 127, all 16 are scanned.
                final int numEntries = fastPosLen[hash];
                int matchLen = 0;
                int offset = 0;
                int i = 0;
                while (i < 16) {
                    if (numEntries <= i && numEntries >= 0) {
                        break;
                    }
                    final int startPos = fullMap[hash][i];
                    // A candidate must match all three bytes and lie at least 3 bytes back. The
                    // longest match wins, and among equal lengths the later start wins.
                    if ((byte)val24 == data[startPos] && (byte)(val24 >>> 8) == data[startPos + 1] && (byte)(val24 >>> 16) == data[startPos + 2] && startPos < curPos - 2) {
                        int len;
                        for (len = 3; data[startPos + len] == data[curPos + len] && len < maxMatchLen; ++len) {}
                        if (len > matchLen || (len == matchLen && startPos > offset)) {
                            matchLen = len;
                            offset = startPos;
                        }
                    }
                    ++i;
                }
                fullMap[hash][numEntries & 0xF] = curPos;
                fastPosLen[hash] = (byte)(numEntries + 1);
                if (matchLen >= 3) {
                    final int diff = curPos - offset;
                    // Distances of 131071 or more are not encoded, so such a match falls back to a
                    // single literal.
                    if (diff < 131071) {
                        // Each position inside the match is also added to the hash table, so later
                        // data can refer back into it.
                        for (int k = 1; k < matchLen; ++k) {
                            int hash2 = 0;
                            final int matchPos = curPos + k;
                            val24 = (int) readLittleEndian(data, matchPos, 3);
                            hash2 = ((val24 ^ val24 >>> 12) & 0xFFF);
                            final int slotEntries = fastPosLen[hash2];
                            fastPosLen[hash2]++;
                            fullMap[hash2][slotEntries & 0xF] = matchPos;
                        }
                        curPos += matchLen;
                        ctrlBit = ctrlBit >>> 1 | 0x80000000L;
                        // The low two bits tag the form. 00 is one byte for length 3 and distance
                        // up to 63 (distance 40 gives 0xA0). 01 is two bytes for length 3 and
                        // distance up to 16383. 10 is two bytes with length − 3 in bits 2–5 and a
                        // distance up to 1023 from bit 6.
                        if (matchLen == 3 && diff <= 63) {
                            writeLittleEndian(out, outPos, diff << 2, 1);
                            ++outPos;
                        }
                        else if (matchLen == 3 && diff <= 16383) {
                            writeLittleEndian(out, outPos, (long)(diff << 2 | 0x1), 2);
                            outPos += 2;
                        }
                        else if (matchLen <= 18 && diff <= 1023) {
                            writeLittleEndian(out, outPos, (long)(matchLen - 3 << 2 | 0x2 | diff << 6), 2);
                            outPos += 2;
                        }
                        else if (matchLen <= 33) {
                            writeLittleEndian(out, outPos, (long)(matchLen - 2 << 2 | 0x3 | diff << 7), 3);
                            outPos += 3;
                        }
                        else {
                            writeLittleEndian(out, outPos, (long)(matchLen - 3 << 7 | 0x3 | diff << 15), 4);
                            outPos += 4;
                        }
                    }
                    else {
                        out[outPos + (int)0L] = data[curPos];
                        curPos++;
                        outPos++;
                        ctrlBit >>>= 1;
                    }
                }
                else {
                    out[outPos + (int)0L] = data[curPos];
                    curPos++;
                    outPos++;
                    ctrlBit >>>= 1;
                }
            }
        }
        // Bytes past endPosition are copied as literals, flushing control words just as the main
        // loop does.
        while (curPos <= length - 1) {
            if ((ctrlBit & 0x1L) == 0x1L) {
                writeLittleEndian(out, flushCtrlPos, ctrlBit >>> 1 | 0x80000000L, 4);
                flushCtrlPos = outPos;
                ctrlBit = 2147483648L;
                outPos += 4;
            }
            out[outPos + (int)0L] = data[curPos];
            curPos++;
            outPos++;
            ctrlBit >>>= 1;
        }
        // Pads the last word with zero bits until the sentinel reaches bit 0, so it has the same
        // layout as a full word.
        while ((ctrlBit & 0x1L) != 0x1L) {
            ctrlBit >>>= 1;
        }
        writeLittleEndian(out, flushCtrlPos, ctrlBit >>> 1 | 0x80000000L, 4);
        // The header now records the final size and sets bit 0 for compressed data.
        writeHeader(out, compressLevel, true, length, outPos);
        final byte[] result = new byte[outPos];
        System.arraycopy(out, 0, result, 0, outPos);
        return result;
    }

    /**
     * Reads l bytes at p as an unsigned little-endian value; for example, bytes 0x34 0x12 with l =
     * 2 give 0x1234.
     */
    static long readLittleEndian(final byte[] data, final int p, final int l) {
        long result = 0L;
        for (int i = 0; i < l; ++i) {
            result |= (data[p + i] & 0xFFL) << i * 8;
        }
        return result;
    }

    /**
     * Writes the low l bytes of i at p, least significant byte first; any higher bits are dropped.
     */
    static void writeLittleEndian(final byte[] data, final int p, final long i, final int l) {
        for (int k = 0; k < l; ++k) {
            data[p + k] = (byte)(i >>> k * 8);
        }
    }

    /**
     * Byte 0 is 0x40 | 0x02 | level << 2 | flag, which gives 0x46 or 0x47 for level 1 and 0x4E or
     * 0x4F for level 3. Flag bit 0 is set for compressed data and clear for stored data. Bytes 1–4
     * hold the total size including this header, and bytes 5–8 hold the original size.
     */
    private static void writeHeader(final byte[] blzBuffer, final int compressLevel, final boolean lastBlock, final int orgSize, final int compressedSize) {
        blzBuffer[0] = 0;
        blzBuffer[0] |= 0x2;
        blzBuffer[0] |= (byte)(lastBlock ? 1 : 0);
        blzBuffer[0] |= (byte)(compressLevel << 2);
        blzBuffer[0] |= 0x40;
        blzBuffer[0] |= 0;
        writeLittleEndian(blzBuffer, 1, compressedSize, 4);
        writeLittleEndian(blzBuffer, 5, orgSize, 4);
    }
}
