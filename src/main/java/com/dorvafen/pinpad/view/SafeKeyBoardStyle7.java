/*
 * Gives BankCardSafeKeyBoard a different layout and nothing else; every override forwards to the
 * superclass, so behaviour is identical apart from the inflated views.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

public class SafeKeyBoardStyle7 extends BankCardSafeKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {


    public SafeKeyBoardStyle7(Context context) {
        this(context, null);
    }

    public SafeKeyBoardStyle7(Context context, AttributeSet attrs) {
        // initViews runs inside the superclass constructor, so the views from the layout below
        // exist once this returns.
        super(context, attrs);
    }

    public SafeKeyBoardStyle7(Context context, AttributeSet attrs, int defStyle) {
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
        // This layout must carry every id the superclass reads without a null check, the digit
        // keys and confirm button among them.
        return R.layout.bank_card_safe_keyboard_layout_style7;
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
