/*
 * Provides a bank-card keyboard variant with its own layout that can switch to a white theme.
 * Input storage, click dispatch and confirm-button state all come from BankCardSafeKeyBoard, and
 * the other overrides here only delegate to it.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

import java.util.ArrayList;
import java.util.List;

public class SafeKeyBoard extends BankCardSafeKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {
    private List<Integer> inputValueList = new ArrayList<>();

    public SafeKeyBoard(Context context) {
        this(context, null);
    }

    public SafeKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeKeyBoard(Context context, AttributeSet attrs, int defStyle) {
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
        // Besides the views BankCardSafeKeyBoard needs, this layout must contain llyRoot, which
        // setThreeOthers looks up without a null check.
        return R.layout.bank_card_safe_keyboard_layout_extras;
    }

    @Override
    public void setKeyBitmapValues(Bitmap[] keyBitmapValues) {
        super.setKeyBitmapValues(keyBitmapValues);
    }

    @Override
    public void setThreeOthers(PinPadConfig pinPadConfig) {
        // The base styling runs first; then keyboard type 1 paints the root white and gives every
        // digit key the white button drawable, while other types keep the layout's defaults.
        super.setThreeOthers(pinPadConfig);
        if (pinPadConfig.getKeyboardType() == 1) {
            findViewById(R.id.llyRoot).setBackgroundColor(getResources().getColor(R.color.white));
            setImageViewBackground(R.drawable.number_button_white);
        }
    }
}
