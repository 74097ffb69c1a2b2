/*
 * Holds layout settings for printed text and codes, and turns script values into printer units:
 * alignment becomes Android Gravity flags, line spacing is shifted and halved, and barcode width
 * comes from a scale factor.
 */
package com.dorvafen.ysdk.printer;

import android.view.Gravity;

import com.dorvafen.ysdk.Logger;

/**
 * @Description 打印格式信息主要用于打印脚本指令相关功能使用
 * <p>
 */
public class PrintStyle {

    private int gravity = Gravity.LEFT | Gravity.START;
    private int lineSpace;
    private boolean underline;
    /**
     * Default scale 2 gives a barcode width of 96.
     */
    private int barcodeScale = 2;
    private int barcodeHeight = 64;
    private int qrSize = 100;
    private int marginX;

    public PrintStyle() {
    }

    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    /**
     * Width is 48 units per scale step, so "!barcode 3" gives 144.
     */
    public int getBarcodeWidth() {
        return 48 * barcodeScale;
    }

    public int getGravity() {
        return gravity;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getQrSize() {
        return qrSize;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setBarcodeHeight(String value) {
        barcodeHeight = Integer.parseInt(value);
    }

    public void setBarcodeWidth(String value) {
        barcodeScale = Integer.parseInt(value);
    }

    public void setGravity(int gravity) {
        // Only center or right|end are kept exactly; anything else, including plain RIGHT, becomes
        // left|start.
        if (gravity == Gravity.CENTER) {
            this.gravity = gravity;
        } else if (gravity == (Gravity.RIGHT | Gravity.END)) {
            this.gravity = gravity;
        } else {
            this.gravity = Gravity.LEFT | Gravity.START;
        }
    }

    public void setGravityByName(String gravity) {
        if ("l".equals(gravity)) {
            this.gravity = Gravity.LEFT | Gravity.START;
        } else if ("c".equals(gravity)) {
            this.gravity = Gravity.CENTER;
        } else {
            // Any name other than "l" or "c", including null, aligns right.
            this.gravity = Gravity.RIGHT | Gravity.END;
        }
    }

    public void setMarginX(int marginX) {
        this.marginX = marginX;
    }

    public void checkNumber(String number) {
        // Throws NumberFormatException for non-numeric input; the parsed value is discarded.
        Integer.parseInt(number);
    }

    public void setQrSize(String size) {
        qrSize = Integer.parseInt(size);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setLineSpace(int lineSpace) {
        // Integer division truncates toward zero, so 10 gives 2, 7 gives 0 and 4 gives -1; the log
        // shows the raw value.
        this.lineSpace = (lineSpace - 6) / 2;
        Logger.debugLong("PrintStyle", "yspace =" + lineSpace);
    }

}
