/*
 * Renders text as a QR code or any other zxing barcode format into an ARGB bitmap, optionally with
 * the text printed underneath. encode builds the zxing bit matrix and paints one pixel per cell,
 * black or white. encodeWithLabel copies that bitmap onto a taller white canvas and draws the
 * label below it.
 */
package app.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes and barcodes as black-on-white bitmaps, encoded by zxing.
 */
public class QrCodeEncoder {

    public static Bitmap encodeQrSimple(String text, int size) throws WriterException {
        return encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * With showLabel the content is written in 12sp text, centred under the code.
     */
    public static Bitmap encodeWithLabel(Context context, String content, BarcodeFormat format, int width, int height,
                                         boolean showLabel) throws WriterException {
        Bitmap code = encode(content, format, width, height);
        if (!showLabel) {
            return code;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this is the full text height: ascent -28 and descent 7 give 35
        // extra rows.
        int labelHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap labelled = Bitmap.createBitmap(code.getWidth(), code.getHeight() + labelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(labelled);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        // A baseline at the code height minus ascent puts the top of the text on the bottom edge
        // of the code. Text wider than the code is clipped.
        canvas.drawText(content, code.getWidth() / 2f, code.getHeight() - metrics.ascent, paint);
        // The unlabelled bitmap is used only here and is freed once drawn.
        code.recycle();
        return labelled;
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin hint of 1 narrows the blank border zxing adds around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (IllegalArgumentException e) {
            // zxing refuses some content (empty text) this way
            throw new WriterException(e);
        }
        // The size comes from the matrix, which can differ from the requested width and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
