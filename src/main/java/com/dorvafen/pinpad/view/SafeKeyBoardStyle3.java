/*
 * Keeps all behaviour of BankCardSafeKeyBoard and changes only which layout is inflated; every
 * other override passes straight through to the superclass.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

public class SafeKeyBoardStyle3 extends BankCardSafeKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {


    public SafeKeyBoardStyle3(Context context) {
        this(context, null);
    }

    public SafeKeyBoardStyle3(Context context, AttributeSet attrs) {
        // The superclass chain calls initViews during this call, so the layout from getLayout is
        // inflated before the constructor returns.
        super(context, attrs);
    }

    public SafeKeyBoardStyle3(Context context, AttributeSet attrs, int defStyle) {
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
        // The ids BankCardSafeKeyBoard reads without a null check, such as the digit keys, confirm
        // button and title views, must all exist in this layout.
        return R.layout.bank_card_safe_keyboard_layout_style3;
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
