/*
 * Holds one printable item and carries it between processes as a Parcelable. The item is a text
 * string with its font size, bold value, line spacing, underline, horizontal margin and alignment,
 * plus an optional bitmap. MultipleAppPrinter.printStr sends lists of these to the printer
 * service. The text and style setters return this so calls can be chained, while setBitmap does
 * not. The Parcel constructor and writeToParcel must list the fields in the same order.
 */
package com.dorvafen.yapi.device.printer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

public class MulPrintStrEntity implements Parcelable {
    private String text;// 字符串内容

    private int fontsize;// 字体大小

    /**
     * Stored as an int and passed through unchanged; it stays 0 unless a constructor or setIsBold
     * sets it.
     */
    private int isBold = 0;// 粗体样式

    private int yspace = 0;// 行间距

    private boolean underline;// 是否需要下划线

    private int marginX;// margin x坐标的距离

    /**
     * Holds an android.view.Gravity constant; it stays START unless the underline constructor or
     * setGravity changes it.
     */
    private int gravity = Gravity.START;// 内容对齐方式

    private Bitmap bitmap;// 图片

    protected MulPrintStrEntity(Parcel in) {
        text = in.readString();
        fontsize = in.readInt();
        isBold = in.readInt();
        yspace = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, to match writeByte below;
        // any nonzero byte reads as true.
        underline = in.readByte() != 0;
        marginX = in.readInt();
        gravity = in.readInt();
        // readParcelable returns null when a null bitmap was written, so this field may be null
        // after unparceling.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Creator<MulPrintStrEntity> CREATOR = new Creator<MulPrintStrEntity>() {
        @Override
        public MulPrintStrEntity createFromParcel(Parcel in) {
            return new MulPrintStrEntity(in);
        }

        @Override
        public MulPrintStrEntity[] newArray(int size) {
            return new MulPrintStrEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(fontsize);
        dest.writeInt(isBold);
        dest.writeInt(yspace);
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeInt(marginX);
        dest.writeInt(gravity);
        // The caller's write flags are passed on to the bitmap's own parcelling.
        dest.writeParcelable(bitmap, flags);
    }

    public MulPrintStrEntity() {
    }

    public MulPrintStrEntity(String text, int fontsize) {
        this.text = text;
        this.fontsize = fontsize;
    }

    public MulPrintStrEntity(String text, int fontsize, int isBold) {
        this.text = text;
        this.fontsize = fontsize;
        this.isBold = isBold;
    }

    public MulPrintStrEntity(String text, int fontsize, int isBold, int yspace) {
        this.text = text;
        this.fontsize = fontsize;
        this.isBold = isBold;
        this.yspace = yspace;
    }

    /**
     * Unlike the other constructors, this one leaves isBold and yspace at 0 and sets underline and
     * alignment instead.
     */
    public MulPrintStrEntity(String text, int fontsize, boolean underline, int gravity) {
        this.text = text;
        this.fontsize = fontsize;
        this.underline = underline;
        this.gravity = gravity;
    }

    public String getText() {
        return text;
    }

    public int getFontsize() {
        return fontsize;
    }

    public int getIsBold() {
        return isBold;
    }

    public int getYspace() {
        return yspace;
    }

    public int getMarginX() {
        return marginX;
    }

    public boolean isUnderline() {
        return underline;
    }

    public int getGravity() {
        return gravity;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MulPrintStrEntity setText(String text) {
        this.text = text;
        return this;
    }

    public MulPrintStrEntity setFontsize(int fontsize) {
        this.fontsize = fontsize;
        return this;
    }

    public MulPrintStrEntity setIsBold(int isBold) {
        this.isBold = isBold;
        return this;
    }

    public MulPrintStrEntity setYspace(int yspace) {
        this.yspace = yspace;
        return this;
    }

    public MulPrintStrEntity setMarginX(int marginX) {
        this.marginX = marginX;
        return this;
    }

    public MulPrintStrEntity setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public MulPrintStrEntity setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
