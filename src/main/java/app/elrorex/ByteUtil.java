/*
 * Decodes the first four bytes of an array as a little-endian 32-bit int, so bytes 10 00 00 00
 * give 16.
 */
package app.elrorex;

class ByteUtil {
    ByteUtil() {
    }

    public static int readLittleEndianInt(byte[] data) {
        int res = 0;
        byte[] b = new byte[4];
        b[0] = data[3];
        b[1] = data[2];
        b[2] = data[1];
        b[3] = data[0];

        for(int i = 0; i < b.length; ++i) {
            res += (b[i] & 255) << 8 * (3 - i);
        }

        return res;
    }
}
