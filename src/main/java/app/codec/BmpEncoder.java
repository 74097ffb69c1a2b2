/*
 * Turns an Android bitmap into a 1-bit BMP byte image, optionally writes it to a file, and can
 * first shrink a bitmap wider than 384 pixels to that width. toBmpBytes does all the encoding in
 * one preallocated little-endian buffer whose size is known up front. saveBmp and scaleDown only
 * wrap its output or prepare its input.
 */
package app.codec;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 1-bit BMP for the print heads: 14-byte file header, 40-byte info header, two-entry palette
 * (0 black, 1 white), rows bottom-up and padded to 4 bytes. A pixel is black when its luminance,
 * blended over white by its alpha, is below 128.
 */
public class BmpEncoder {
    private static final int PRINT_WIDTH = 384;
    /**
     * This is 62 bytes: the two headers plus two 4-byte palette entries, so pixel rows start right
     * after the palette.
     */
    private static final int PIXEL_OFFSET = 14 + 40 + 8;

    public static byte[] toBmpBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row's bit count is rounded up to a whole 32-bit word and given in bytes: width 384
        // gives 48, and width 100 gives 16 (13 bytes used, 3 of padding).
        int rowBytes = (width + 31) / 32 * 4;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer bmp = ByteBuffer.allocate(PIXEL_OFFSET + rowBytes * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(PIXEL_OFFSET);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 1).putInt(0)
                .putInt(rowBytes * height).putInt(0).putInt(0).putInt(2).putInt(0);
        // Little-endian ints store each entry as blue, green, red, then zero, which gives index 0
        // black and index 1 white.
        bmp.putInt(0x000000).putInt(0xFFFFFF);
        for (int y = height - 1; y >= 0; y--) {
            // A fresh zeroed row per line leaves unset pixels at index 0 and keeps the padding
            // bytes zero.
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int alpha = c >>> 24;
                int luma = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                // Transparency blends toward white. Opaque red gives luma 76 and stays black.
                // Black at alpha 127 blends to 128 and turns white; at alpha 128 it blends to 127
                // and stays black.
                if ((luma * alpha + 255 * (255 - alpha)) / 255 >= 128) {
                    // The leftmost pixel goes in the high bit: x 10 sets mask 0x20 in byte 1.
                    row[x >> 3] |= (byte) (0x80 >> (x & 7));
                }
            }
            bmp.put(row);
        }
        return bmp.array();
    }

    /**
     * Only IOException becomes false. The file is opened and truncated before encoding starts, and
     * other exceptions propagate.
     */
    public static boolean saveBmp(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(toBmpBytes(bitmap));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scales a bitmap wider than the print head down to PRINT_WIDTH, keeping the aspect ratio;
     * a narrower one is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= PRINT_WIDTH) {
            return bitmap;
        }
        // For example, 768x1000 gives scale 0.5 and a result of about 384x500; the filter flag
        // smooths the downscale.
        float scale = PRINT_WIDTH * 1.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
