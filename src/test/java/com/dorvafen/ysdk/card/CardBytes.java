/*
 * Byte helpers shared by the card tests: parsing hex, joining and reversing arrays, packing ints
 * little-endian and slicing, plus two builders for MFFrameworkStandIn.Card. The tests build their
 * expected answers with the same helpers the cards use, so an echo card's reply can be predicted
 * exactly from the command it was sent.
 */
package com.dorvafen.ysdk.card;

import com.dorvafen.ysdk.host.MFFrameworkStandIn;

import java.util.Arrays;

/** Byte helpers for the card tests, and the cards they put into the reader. */
final class CardBytes {
    private CardBytes() {
    }

    static byte[] hex(String hex) {
        // Two characters make one byte, and an odd trailing character is ignored. A non-hex pair
        // throws NumberFormatException. Example: "9000" gives {0x90, 0x00}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            // Grows the result by the length of each part and copies the part onto its end,
            // keeping the order of the arguments.
            all = Arrays.copyOf(all, all.length + part.length);
            System.arraycopy(part, 0, all, all.length - part.length, part.length);
        }
        return all;
    }

    static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    static byte[] le(int value) {
        // Least significant byte first: le(500) is F4 01 00 00.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static int le(byte[] bytes, int offset) {
        // Inverse of le(int), read at offset; each byte is masked with 0xFF so no sign extension
        // occurs, and offset + 3 must lie inside the array.
        return bytes[offset] & 0xFF | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
                | (bytes[offset + 3] & 0xFF) << 24;
    }

    static byte[] range(byte[] bytes, int offset, int length) {
        // Throws if offset is past the end; a length running past the end is padded with zeros, as
        // Arrays.copyOfRange does.
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    /** A card that answers each command with the command reversed, followed by sw1 sw2. */
    static MFFrameworkStandIn.Card echoCard(byte[] atr, int sw1, int sw2) {
        MFFrameworkStandIn.Card card = new MFFrameworkStandIn.Card();
        card.atr = atr;
        // For command 00 84 00 00 08 with status 90 00, the reply is 08 00 00 84 00 90 00, seven
        // bytes.
        card.apdu = command -> concat(reverse(command), new byte[]{(byte) sw1, (byte) sw2});
        return card;
    }

    /** A memory card whose byte i holds i + seed. */
    static MFFrameworkStandIn.Card memoryCard(byte[] uid, int seed) {
        MFFrameworkStandIn.Card card = new MFFrameworkStandIn.Card();
        card.uid = uid;
        for (int i = 0; i < card.memory.length; i++) {
            // Values wrap at 256 through the byte cast: with seed 0, byte 300 holds 44.
            card.memory[i] = (byte) (i + seed);
        }
        return card;
    }
}
