/*
 * Differs from BankCardSafeKeyBoard only in the layout it inflates; input handling, listener calls
 * and config styling are inherited through plain delegating overrides.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

public class SafeKeyBoardStyle6 extends BankCardSafeKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {


    public SafeKeyBoardStyle6(Context context) {
        this(context, null);
    }

    public SafeKeyBoardStyle6(Context context, AttributeSet attrs) {
        // Reaching BaseKeyBoard's constructor triggers initViews, which inflates the layout
        // returned below.
        super(context, attrs);
    }

    public SafeKeyBoardStyle6(Context context, AttributeSet attrs, int defStyle) {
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
        // As with every keyboard layout, this one must define the ten digit keys, the confirm
        // button and the title views that the superclass uses unchecked.
        return R.layout.bank_card_safe_keyboard_layout_style6;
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
