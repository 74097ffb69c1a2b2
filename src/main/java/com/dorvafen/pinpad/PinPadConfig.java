/*
 * Holds the settings for one PIN pad session: key bytes, length limits, timeout, retry count,
 * layout choices, colours, texts and key positions. The constructor fixes the core values and
 * turns sound and touch on. Everything else is filled in afterwards through plain setters and read
 * back through getters, with no checks or derived values anywhere, so fields that are never set
 * stay 0, false or null.
 */
package com.dorvafen.pinpad;

import android.graphics.Typeface;

public class PinPadConfig {

    /**
     * Set only by the constructor; getPinKey returns this same array, not a copy.
     */
    private byte[] pinKey;

    private boolean showCursor;

    private boolean shuffle;

    private boolean cancelable;

    private boolean touchEnabled;

    private boolean soundEnabled;

    private boolean vibrate;

    private boolean autoSubmit;

    /**
     * layoutType, style, minLength, maxLength, retryCount and timeout have no setters, so they
     * keep their constructor values for the object's lifetime.
     */
    private int layoutType;

    private int style;

    private int minLength;

    private int maxLength;

    private int retryCount;

    private boolean numericOnly;

    /**
     * secure has no setter either, unlike numericOnly and shuffle, which the constructor sets and
     * setters can change later.
     */
    private boolean secure;

    private int titleSize;

    private int keyTextSize;

    private int buttonTextSize;

    private int backgroundColor;

    private int cursorColor;

    private int borderColor;

    private int titleColor;

    private int keyColor;

    private int buttonColor;

    private int dividerColor;

    private int timeout;

    private String sessionId;

    private String prompt;

    /**
     * randomKeys and shuffle are separate flags with separate setters, and nothing here links
     * them.
     */
    private boolean randomKeys;

    private String[] keyLabels;

    private String titleText;

    private String confirmText;

    private String cancelText;

    private String errorText;

    private String message;

    private String subtitle;

    /**
     * gravity has no default of its own and stays 0 unless setGravity is called.
     */
    private int gravity;

    private String footer;

    private int keyboardType;

    private Typeface typeface;

    private int[] keyIds;

    private String hintText;

    /**
     * xPositions and yPositions are set separately, and nothing ties their lengths to each other
     * or to keyIds.
     */
    private int[] xPositions;

    private int[] yPositions;

    /**
     * maxLength comes before minLength in this parameter list, so swapped arguments still compile,
     * and nothing checks that minLength is at most maxLength.
     */
    public PinPadConfig(String sessionId, String primaryKeyId, byte[] pinKey, int maxLength, int minLength, int timeout,
                        int retryCount, int layoutType, int style, boolean numericOnly, boolean secure, boolean shuffle) {

        this.sessionId = sessionId;
        this.pinKey = pinKey;
        this.maxLength = maxLength;
        this.minLength = minLength;
        this.timeout = timeout;
        this.retryCount = retryCount;
        this.layoutType = layoutType;
        this.style = style;
        this.numericOnly = numericOnly;
        this.secure = secure;
        this.shuffle = shuffle;
        // These are the only defaults that differ from plain field defaults: sound and touch start
        // on, and cancelable is set to false explicitly.
        this.soundEnabled = true;
        this.touchEnabled = true;
        this.cancelable = false;
    }

    public String[] getKeyLabels() {
        return keyLabels;
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getMessage() {
        return message;
    }

    public int getStyle() {
        return style;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean getNumericOnly() {
        return numericOnly;
    }

    public boolean getSecure() {
        return secure;
    }

    public boolean getRandomKeys() {
        return randomKeys;
    }

    public boolean getShowCursor() {
        return showCursor;
    }

    public boolean getShuffle() {
        return shuffle;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public boolean getTouchEnabled() {
        return touchEnabled;
    }

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public boolean getAutoSubmit() {
        return autoSubmit;
    }

    public void setNumericOnly(boolean numericOnly) {
        this.numericOnly = numericOnly;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The argument is stored as footer, not as message, and getFooter reads it back.
     */
    public void setFooter(String message) {
        this.footer = message;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getFooter() {
        return footer;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
    }

    public int getGravity() {
        return gravity;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getHintText() {
        return hintText;
    }

    public void setKeyColor(int keyColor) {
        this.keyColor = keyColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getButtonTextSize() {
        return buttonTextSize;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setKeyTextSize(int keyTextSize) {
        this.keyTextSize = keyTextSize;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public void setRandomKeys(boolean randomKeys) {
        this.randomKeys = randomKeys;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    /**
     * The array is stored by reference, so later changes by the caller show up through getKeyIds.
     */
    public void setKeyIds(int[] keyIds) {
        this.keyIds = keyIds;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getKeyColor() {
        return keyColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getKeyTextSize() {
        return keyTextSize;
    }

    /**
     * The array is stored without a copy, so edits to the caller's array change what getYPositions
     * returns.
     */
    public void setYPositions(int[] yPositions) {
        this.yPositions = yPositions;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setXPositions(int[] xPositions) {
        this.xPositions = xPositions;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
    }

    public int[] getKeyIds() {
        return keyIds;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * Overrides the constructor's false default.
     */
    public void setCancelable(boolean b) {
        this.cancelable = b;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * Touch starts enabled in the constructor, so calling this matters only to switch it off.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * Sound also starts enabled.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
    }

    public int[] getYPositions() {
        return yPositions;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int[] getXPositions() {
        return xPositions;
    }

    /**
     * Kept by reference like the int arrays, with no length check against keyIds.
     */
    public void setKeyLabels(String[] keyLabels) {
        this.keyLabels = keyLabels;
    }

    public byte[] getPinKey() {
        return pinKey;
    }

    /**
     * There is no default typeface, so getTypeface returns null until this is called.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
