/*
 * Decodes Base64 with the MIME decoder and turns malformed input, such as bad padding, into an
 * IOException.
 */
package app.elrorex;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 解码（忽略换行等非Base64字符）
 */
class Decoder {

    static class Base64Decoder {

        byte[] decode(String data) throws IOException {
            try {
                return Base64.getMimeDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
        }
    }
}
