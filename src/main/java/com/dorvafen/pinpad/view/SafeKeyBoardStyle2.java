/*
 * Reuses the bank-card keyboard unchanged except for its layout resource, so clicks, input
 * storage, confirm-button state and config styling all behave as in BankCardSafeKeyBoard.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

public class SafeKeyBoardStyle2 extends BankCardSafeKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {


    public SafeKeyBoardStyle2(Context context) {
        this(context, null);
    }

    public SafeKeyBoardStyle2(Context context, AttributeSet attrs) {
        // Construction ends in BaseKeyBoard, which calls initViews to inflate the layout returned
        // by getLayout.
        super(context, attrs);
    }

    public SafeKeyBoardStyle2(Context context, AttributeSet attrs, int defStyle) {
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
        // This layout must supply every id BankCardSafeKeyBoard uses without a null check,
        // including the ten digit keys and the confirm button.
        return R.layout.bank_card_safe_keyboard_layout_style2;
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
