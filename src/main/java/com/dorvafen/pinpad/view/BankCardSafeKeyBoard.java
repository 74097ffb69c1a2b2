/*
 * Implements a ten-key PIN pad whose digit keys are image views showing bitmaps supplied by the
 * caller, plus delete, confirm, and optional back and cancel controls. Clicks become numeric type
 * codes that go to the OnKeyPressListener inherited from BaseKeyBoard. A click never changes
 * inputValueList, so the owner must call addValue and removeLastValue to keep it in step. The
 * confirm button's selected and enabled states are worked out from that list and from
 * enableConfirmOnInput, which setThreeOthers sets from the config.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BankCardSafeKeyBoard extends BaseKeyBoard implements View.OnClickListener,
        View.OnLongClickListener {
    static final String TAG = BankCardSafeKeyBoard.class.getSimpleName();
    // 0~9的数值
    private Bitmap[] keyBitmaps;
    // 0 view
    protected ImageView zeroKeyView;
    // 1 view
    protected ImageView oneKeyView;
    // 2 view
    protected ImageView twoKeyView;
    // 3 view
    protected ImageView threeKeyView;
    // 4 view
    protected ImageView fourKeyView;
    // 5 view
    protected ImageView fiveKeyView;
    // 6 view
    protected ImageView sixKeyView;
    // 7 view
    protected ImageView sevenKeyView;
    // 8 view
    protected ImageView eightKeyView;
    // 9 view
    protected ImageView nineKeyView;


    //  删除键
    protected RelativeLayout deleteLayout;
    //  返回键
    protected RelativeLayout backLayout;
    //  取消
    protected TextView cancelView;
    //  确认键
    protected Button confirmButton;
    //  标题
    protected LinearLayout titleLayout;
    //  标题描述
    protected TextView titleDescribeView;


    //  删除键 TextView
    protected TextView deleteTextView;
    // 输入时是否同时启用确认键
    protected boolean enableConfirmOnInput;
    /**
     * Holds the values passed to addValue, in order; only addValue and removeLastValue change it,
     * and getInputValues and the delete handling read it.
     */
    private List<Integer> inputValueList = new ArrayList<>();

    public BankCardSafeKeyBoard(Context context) {
        this(context, null);
    }

    public BankCardSafeKeyBoard(Context context, AttributeSet attrs) {
        // The superclass constructor calls initViews before this class's field initializers run,
        // so inputValueList does not exist yet inside initViews, and the view fields must keep
        // having no initializer or they would be reset to null after initViews assigns them.
        super(context, attrs);
    }

    public BankCardSafeKeyBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handles a digit key. A registered listener hears the press first, with the value as its
     * decimal string; then the confirm button is marked selected unless the entered length has
     * already reached maxLength. Example: with maxLength 6 and six digits stored, a seventh press
     * still reaches the listener but leaves the confirm button as it was; maxLength -1 removes the
     * cap.
     */
    private void dispatchKey(int type, int value) {
        if (null != keyListener) {
            keyListener.onKeyPress(type, String.valueOf(value));
        }
        // 3: 数字键
        if (3 == type) {
            if (-1 != maxLength && getInputValues().length() >= maxLength) return;
            confirmButton.setSelected(true);
            if (enableConfirmOnInput) {
                confirmButton.setEnabled(true);
            }
        }
    }

    private void dispatchFunctionKey(int type, String value) {
        if (null != keyListener) {
            keyListener.onKeyPress(type, value);
        }
        // 1: 删除键
        if (1 == type) {
            // The list is read after the listener returns, so the button is selected exactly while
            // at least one value remains; with enableConfirmOnInput set, the enabled state copies
            // it.
            confirmButton.setSelected(!(0 == inputValueList.size()));
            if (enableConfirmOnInput) {
                confirmButton.setEnabled(confirmButton.isSelected());
            }
        }
    }

    /**
     * 给 键盘键位赋0~9的值
     */
    private void applyKeyBitmaps() {
        // Needs at least ten bitmaps. Bitmap i goes to the view whose click reports i, so the
        // value sent for a key equals the index of the bitmap it shows.
        zeroKeyView.setImageBitmap(keyBitmaps[0]);
        oneKeyView.setImageBitmap(keyBitmaps[1]);
        twoKeyView.setImageBitmap(keyBitmaps[2]);
        threeKeyView.setImageBitmap(keyBitmaps[3]);
        fourKeyView.setImageBitmap(keyBitmaps[4]);
        fiveKeyView.setImageBitmap(keyBitmaps[5]);
        sixKeyView.setImageBitmap(keyBitmaps[6]);
        sevenKeyView.setImageBitmap(keyBitmaps[7]);
        eightKeyView.setImageBitmap(keyBitmaps[8]);
        nineKeyView.setImageBitmap(keyBitmaps[9]);
    }

    @Override
    public void addValue(int value) {
        try {
            // No maxLength or range check happens here; the cap is consulted only in dispatchKey.
            inputValueList.add(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeLastValue() {
        try {
            // On an empty list the index is -1, so remove throws IndexOutOfBoundsException, which
            // is caught and printed, leaving the list empty.
            inputValueList.remove(inputValueList.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // The layout is inflated unattached and added once at the end. The digit views, confirm
        // button, title layout and title description are used without null checks, so every layout
        // from getLayout must define those ids, while cancel, delete, delete text and back may be
        // absent.
        View keyboardView = LayoutInflater.from(getContext()).inflate(getLayout(), this, false);
        cancelView = (TextView) keyboardView.findViewById(R.id.btnCancel);
        confirmButton = (Button) keyboardView.findViewById(R.id.bank_card_safe_keyboard_confirm_view);
        deleteLayout = (RelativeLayout) keyboardView.findViewById(R.id.bank_card_safe_keyboard_delete_view);
        titleLayout = (LinearLayout) keyboardView.findViewById(R.id.bank_card_safe_keyboard_title_layout);
        titleDescribeView = (TextView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_title_describe_textview);

        //数字键盘
        zeroKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_zero_iv);
        zeroKeyView.setOnClickListener(this);
        oneKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_one_iv);
        oneKeyView.setOnClickListener(this);
        twoKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_two_iv);
        twoKeyView.setOnClickListener(this);
        threeKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_three_iv);
        threeKeyView.setOnClickListener(this);
        fourKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_four_iv);
        fourKeyView.setOnClickListener(this);
        fiveKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_five_iv);
        fiveKeyView.setOnClickListener(this);
        sixKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_six_iv);
        sixKeyView.setOnClickListener(this);
        sevenKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_seven_iv);
        sevenKeyView.setOnClickListener(this);
        eightKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_eight_iv);
        eightKeyView.setOnClickListener(this);
        nineKeyView = (ImageView) keyboardView.findViewById(R.id.bank_card_safe_keyboard_nine_iv);
        nineKeyView.setOnClickListener(this);

        deleteTextView = (TextView) keyboardView.findViewById(R.id.deleteTv);
        confirmButton.setOnClickListener(this);
        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(this);
            // onLongClick returns false, so Android still delivers the normal delete click when
            // the finger lifts after a long press.
            deleteLayout.setOnLongClickListener(this);
        }

        //  添加返回按钮
        backLayout = (RelativeLayout) keyboardView.findViewById(R.id.rl_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(this);
        }

        addView(keyboardView);
    }

    @Override
    public String getInputValues() {
        // Joins the decimal form of each value; stored values 1, 0, 7 give "107". A value outside
        // 0 to 9 adds more than one character, so the length compared in dispatchKey would then
        // exceed the number of entries.
        StringBuffer buffer = new StringBuffer();
        for (Integer value : inputValueList) {
            buffer.append(value);
        }
        return buffer.toString();
    }

    @Override
    protected int getLayout() {
        return R.layout.bank_card_safe_keyboard_layout;
    }

    @Override
    public void onClick(View v) {
        // Maps each digit view id to its index 0 to 9 and sends it as type 3. Delete, confirm and
        // back send types 1, 2 and 4 with the codes 101, 100 and 102 and return early; any other
        // view is ignored.
        int i;
        if (v.getId() == R.id.bank_card_safe_keyboard_zero_iv) {
            i = 0;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_one_iv) {
            i = 1;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_two_iv) {
            i = 2;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_three_iv) {
            i = 3;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_four_iv) {
            i = 4;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_five_iv) {
            i = 5;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_six_iv) {
            i = 6;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_seven_iv) {
            i = 7;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_eight_iv) {
            i = 8;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_nine_iv) {
            i = 9;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_delete_view) {
            dispatchFunctionKey(1, "101");
            return;
        } else if (v.getId() == R.id.bank_card_safe_keyboard_confirm_view) {
            dispatchFunctionKey(2, "100");
            return;
        } else if (v.getId() == R.id.rl_back) {
            dispatchFunctionKey(4, "102");
            return;
        } else {
            return;
        }

        dispatchKey(3, i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the key code and whether it is KEYCODE_HOME, then leaves handling to the
        // superclass.
        Log.d(TAG, "keyCode =" + keyCode + "," + (keyCode == KeyEvent.KEYCODE_HOME));
        return super.onKeyDown(keyCode, event);
    }

    // 响应长按
    @Override
    public boolean onLongClick(View v) {
        // Only delete reports a long press, as type 1 with value -99, through the listener set
        // with BaseKeyBoard.setOnLongClickListener.
        if (v.getId() == R.id.bank_card_safe_keyboard_delete_view) {
            notifyLongPress(1, "-99");
        }
        return false;
    }

    /**
     * SafeKeyBoard uses this to give all ten digit keys the same drawable for its white theme.
     */
    public void setImageViewBackground(int resId) {
        zeroKeyView.setBackgroundResource(resId);
        oneKeyView.setBackgroundResource(resId);
        twoKeyView.setBackgroundResource(resId);
        threeKeyView.setBackgroundResource(resId);
        fourKeyView.setBackgroundResource(resId);
        fiveKeyView.setBackgroundResource(resId);
        sixKeyView.setBackgroundResource(resId);
        sevenKeyView.setBackgroundResource(resId);
        eightKeyView.setBackgroundResource(resId);
        nineKeyView.setBackgroundResource(resId);

    }

    @Override
    public void setKeyBitmapValues(Bitmap[] keyBitmapValues) {
        // The array is applied at once; a null array or one shorter than ten fails inside
        // applyKeyBitmaps.
        this.keyBitmaps = keyBitmapValues;
        applyKeyBitmaps();
    }

    @Override
    public void setThreeOthers(PinPadConfig pinPadConfig) {
        // The getYPositions array serves as background colours and the getXPositions array as text
        // colours, each indexed 0 delete, 1 cancel, 2 confirm. A slot holding -1 leaves its view
        // unchanged, so opaque white (0xFFFFFFFF, which is -1 as an int) cannot be set this way.
        int[] backgroundColor = pinPadConfig.getYPositions();
        int[] textColor = pinPadConfig.getXPositions();
        Typeface typeface = pinPadConfig.getTypeface();
        if (null != typeface) {
            confirmButton.setTypeface(typeface);
            if (cancelView != null) {
                cancelView.setTypeface(typeface);
            }
        }
        // When the gravity value equals the style7 dialog layout id, the confirm button gets no
        // text; otherwise it shows the prompt.
        confirmButton.setText((pinPadConfig.getGravity() == R.layout.pin_input_dialog_style7 ? ""
                : pinPadConfig.getPrompt()));
        if (cancelView != null) {
            cancelView.setText(pinPadConfig.getSubtitle());
        }

        if (deleteTextView != null) {
            deleteTextView.setText(pinPadConfig.getFooter());

        }

        enableConfirmOnInput = !pinPadConfig.getNumericOnly();
        // Text colours are applied only inside this block, so a background array shorter than
        // three also drops a valid text-colour array.
        if (null != backgroundColor && 3 <= backgroundColor.length) {
            Log.d(TAG, "Btn backgroundColor = " + Arrays.toString(backgroundColor));
            if (deleteLayout != null && -1 != backgroundColor[0]) {
                deleteLayout.setBackgroundColor(backgroundColor[0]);
            }
            if (-1 != backgroundColor[1]) {
                if (cancelView != null) {
                    cancelView.setBackgroundColor(backgroundColor[1]);
                }
            }
            if (-1 != backgroundColor[2]) {
                confirmButton.setBackgroundColor(backgroundColor[2]);
            }

            if (null != textColor && 3 <= textColor.length) {
                if (deleteTextView != null && -1 != textColor[0]) {
                    deleteTextView.setTextColor(textColor[0]);
                }
                Log.d(TAG, "setThreeOthers = " + Arrays.toString(textColor));
                if (-1 != textColor[1]) {
                    if (cancelView != null) {
                        cancelView.setTextColor(textColor[1]);
                    }
                }
                if (-1 != textColor[2]) {
                    confirmButton.setTextColor(textColor[2]);
                }
            }
        }
    }

    /**
     * 设置标题描述
     */
    public void setTitleDescribeText(String titleDescribe) {
        titleDescribeView.setText(titleDescribe);
    }

    /**
     * 设置标题描述可见
     */
    public void setTitleVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }
}
