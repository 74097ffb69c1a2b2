/*
 * Supplies another layout for BankCardSafeKeyBoard while leaving its input list, key dispatch and
 * styling untouched, since each override only calls the superclass.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

public class SafeKeyBoardStyle4 extends BankCardSafeKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {


    public SafeKeyBoardStyle4(Context context) {
        this(context, null);
    }

    public SafeKeyBoardStyle4(Context context, AttributeSet attrs) {
        // BaseKeyBoard's constructor inflates the layout chosen below through initViews before
        // this constructor finishes.
        super(context, attrs);
    }

    public SafeKeyBoardStyle4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addValue(int value) {
        super.addValue(value);
    }

    @Override
    public void removeLastValue() {
        super.removeLastValue();
    }

    @Override
    public String getInputValues() {
        return super.getInputValues();
    }

    @Override
    protected int getLayout() {
        // The digit key, confirm and title ids must be present here, because the superclass uses
        // them without null checks.
        return R.layout.bank_card_safe_keyboard_layout_style4;
    }

    @Override
    public void setKeyBitmapValues(Bitmap[] keyBitmapValues) {
        super.setKeyBitmapValues(keyBitmapValues);
    }

    @Override
    public void setThreeOthers(PinPadConfig pinPadConfig) {
        super.setThreeOthers(pinPadConfig);
    }

}
