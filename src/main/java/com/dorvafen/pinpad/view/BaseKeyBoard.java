/*
 * Serves as the base for the PIN keyboards: it holds the key-press and long-press listeners and
 * the length cap, and every constructor path calls the subclass's initViews, so the views exist
 * once construction ends. Subclasses own the input storage through addValue, removeLastValue and
 * getInputValues, and they turn clicks into listener calls.
 */
package com.dorvafen.pinpad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorvafen.pinpad.PinPadConfig;

public abstract class BaseKeyBoard extends LinearLayout {
    protected OnKeyPressListener keyListener;
    protected OnLongPressListener longPressListener;
    /**
     * Six entries by default; BankCardSafeKeyBoard treats -1 as no cap.
     */
    protected int maxLength = 6;

    public BaseKeyBoard(Context context) {
        this(context, null);
    }

    public BaseKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before any subclass field initializer, so initViews may only assign fields that
        // have no initializer.
        initViews();
    }

    public BaseKeyBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 初始化布局
     */
    protected abstract void initViews();

    /**
     * 获得layout id
     */
    protected abstract int getLayout();

    public abstract void addValue(int value);

    public abstract void removeLastValue();


    public abstract String getInputValues();

    /**
     * 这些参数跟具体键盘样式密切相关
     */
    public void setThreeOthers(PinPadConfig pinPadConfig) {
    }

    /**
     * 设置按键的图片集合
     */
    public abstract void setKeyBitmapValues(Bitmap[] keyBitmapValues);

    /**
     * 设置监听器
     */
    public void setOnKeyDownListener(OnKeyPressListener listener) {
        keyListener = listener;
    }

    /**
     * 设置监听器
     */
    public void setOnLongClickListener(OnLongPressListener listener) {
        // Overloads View.setOnLongClickListener by parameter type rather than overriding it; the
        // listener stored here receives only what notifyLongPress sends.
        longPressListener = listener;
    }

    /**
     * 回调长按操作
     */
    protected void notifyLongPress(int type, String value) {
        // With no listener set, the long press is dropped silently.
        if (null != longPressListener) {
            longPressListener.onLongPress(type, value);
        }
    }

    /**
     * 按键监听器
     */
    public interface OnKeyPressListener {
        /**
         * 按键点击事件响应
         *
         * @param type  按键类型
         * @param value 按键value
         */
        void onKeyPress(int type, String value);
    }


    /**
     * 长按监听器
     */
    public interface OnLongPressListener {
        /**
         * 按键长按响应事件
         *
         * @param type  按键类型
         * @param value 按键value
         */
        void onLongPress(int type, String value);
    }
}
