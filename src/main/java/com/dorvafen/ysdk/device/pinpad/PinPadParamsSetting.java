/*
 * Turns a caller's Bundle of PIN pad options into the PinPadConfig that PinPadDialog reads.
 * setupParams reads each key with a default. It falls back to string-resource key labels unless
 * exactly ten are given, and picks a layout from common_new_layout, then common_layout_id. Each
 * value then goes through a config setter whose name often differs from the Bundle key. Integer
 * arrays replace config values only when they are long enough, measured through intArrayLength.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.ysdk.App;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.R;

public class PinPadParamsSetting {

    /**
     * title is the fallback for title_head_content, which ends up in setSessionId and is shown in
     * the dialog's message view.
     */
    public static void setupParams(Bundle parameters,PinPadConfig config,String title){

        String typefacePath = parameters.getString("typefacePath");
        String titleContent = parameters.getString("title_head_content",
                title);
        int[] btnIds = parameters.getIntArray("number_text_color");
        int[] btnX = parameters.getIntArray("common_background_color");
        int[] btnY = parameters.getIntArray("common_text_color");
        int styleId = parameters.getInt("common_style_id", 0);
        int layoutId = parameters.getInt("common_layout_id", -1);
        boolean showTitleHead = parameters.getBoolean("show_title_head", true);
        boolean showPasswordBox = parameters.getBoolean("show_password_box", true);
        String[] keyLabels = parameters.getStringArray("common_text_number");
        String delText = parameters.getString("common_delete_text");
        String okText = parameters.getString("common_ok_text");
        boolean supportBypass = parameters.getBoolean("common_support_bypass", true);
        boolean supportKeyVoice = parameters.getBoolean("common_support_KeyVoice", false);
        boolean lockStatusBar = parameters.getBoolean("common_lock_statusBar", true);
        String cancelText = parameters.getString("common_cancel_text");
        boolean useApKey = parameters.getBoolean("common_use_apkey", false);
        boolean shieldReturn = parameters.getBoolean("common_shield_return", false);
        boolean isRandom = parameters.getBoolean("common_is_random", true);

        Context context = App.getAppContext();
        // Labels are taken as digits 0-9 in order. A null array, or one with any length other than
        // 10, is replaced by the localized resources.
        if (keyLabels == null || keyLabels.length != 10) {
            keyLabels = new String[] {
                    context.getString(R.string.pin_pad_key_zero),
                    context.getString(R.string.pin_pad_key_one),
                    context.getString(R.string.pin_pad_key_two),
                    context.getString(R.string.pin_pad_key_three),
                    context.getString(R.string.pin_pad_key_four),
                    context.getString(R.string.pin_pad_key_five),
                    context.getString(R.string.pin_pad_key_six),
                    context.getString(R.string.pin_pad_key_seven),
                    context.getString(R.string.pin_pad_key_eight),
                    context.getString(R.string.pin_pad_key_nine)
            };
        }

        boolean isNewLayout = parameters.getBoolean("common_new_layout", false);
        Logger.infoString("PinPadParamsSetting","isNewLayout: "+isNewLayout);
        Logger.infoString("PinPadParamsSetting","styleId: "+styleId);

        // The layout resource id is carried in the config's gravity field, and PinPadDialog passes
        // it to BaseDialog as the layout.
        int gravity;
        if (isNewLayout) {
            gravity = R.layout.dialog_pin_pad_applekeyboard_two_lines;
        } else {
            gravity = R.layout.dialog_pin_pad_u5_2;
        }

        // An explicit common_layout_id of 0-7 overrides the common_new_layout choice, while -1
        // (the default) or any other value keeps it. For example, common_new_layout true with id 4
        // gives the gridlayout three-lines layout.
        switch (layoutId) {

            case 0:
                gravity = R.layout.dialog_pin_pad_u5_2;
                break;
            case 1:
                gravity = R.layout.dialog_pin_pad_applekeyboard_two_lines;
                break;
            case 2:
                gravity = R.layout.dialog_pin_pad_applekeyboard_two_lines_rainbow;
                break;
            case 3:
                gravity = R.layout.dialog_pin_pad_gridlayout_two_lines;
                break;
            case 4:
                gravity = R.layout.dialog_pin_pad_gridlayout_three_lines;
                break;
            case 5:
                gravity = R.layout.dialog_pin_pad_applekeyboard_three_lines;
                break;
            case 6:
                gravity = R.layout.dialog_pin_pad_gridlayout;
                break;
            case 7:
                gravity = R.layout.dialog_pin_pad_applekeyboard_three_rainbow;
                break;
            default:
                break;
        }

        config.setGravity(gravity);
        // Missing or empty delete, OK and cancel texts fall back to string resources.
        config.setFooter(TextUtils.isEmpty(delText)?
                context.getString(R.string.pin_pad_key_delete): delText);
        config.setPrompt(TextUtils.isEmpty(okText)?
                context.getString(R.string.pin_pad_key_ok):okText);
        config.setSubtitle(TextUtils.isEmpty(cancelText)?
                context.getString(R.string.pin_pad_key_cancel):cancelText);
        // show_password_box goes to touch enabled and show_title_head to sound enabled.
        // PinPadDialog hides pin_pad_lock and pin_pad_sound respectively when these are false.
        config.setTouchEnabled(showPasswordBox);
        config.setSoundEnabled(showTitleHead);
        config.setMessage(typefacePath);
        config.setSessionId(titleContent);
        config.setKeyLabels(keyLabels);
        config.setVibrate(supportKeyVoice);
        // common_support_bypass becomes getNumericOnly, which lets OK finish with empty input.
        config.setNumericOnly(supportBypass);
        // common_lock_statusBar becomes getRandomKeys, which makes showDialog broadcast home-key
        // value "1".
        config.setRandomKeys(lockStatusBar);
        // styleId becomes the keyboard type, and type 1 gets black text in PinPadDialog.
        config.setKeyboardType(styleId);
        config.setAutoSubmit(useApKey);
        // common_shield_return becomes getCancelable, which makes onKeyDown return false for Back.
        config.setCancelable(shieldReturn);
        config.setShuffle(isRandom);

        // Key ids need at least 10 entries and the colour arrays at least 3. Shorter or missing
        // arrays leave the config as it was. common_background_color goes to setYPositions and
        // common_text_color to setXPositions.
        if (intArrayLength(btnIds) >= 10) {
            config.setKeyIds(btnIds);
        }
        if (intArrayLength(btnX) >= 3) {
            config.setYPositions(btnX);
        }
        if (intArrayLength(btnY) >= 3) {
            config.setXPositions(btnY);
        }

        /*
        增加各个控件自定义的参数
         */
        config.setShowCursor(parameters.getBoolean("COMMON_IS_PHYSICAL_KEYBOARD",false));
        // Line texts default to "", which makes PinPadDialog hide the matching line.
        // COMMON_IS_PHYSICAL_KEYBOARD above becomes getShowCursor, which enables hardware-key
        // input.
        config.setHintText(parameters.getString("COMMON_LINE1_TEXT_CONTENT",""));
        config.setTitleText(parameters.getString("COMMON_LINE2_TEXT_CONTENT",""));
        config.setCancelText(parameters.getString("COMMON_LINE3_TEXT_CONTENT",""));
        config.setConfirmText(parameters.getString("COMMON_LINE4_TEXT_CONTENT",""));
        config.setErrorText(parameters.getString("COMMON_OFFLINE_PIN_CONTENT",""));
        config.setTitleColor(parameters.getInt("COMMON_LINE1_TEXT_COLOR",0));
        config.setButtonColor(parameters.getInt("COMMON_LINE2_TEXT_COLOR",0));
        config.setKeyColor(parameters.getInt("COMMON_LINE3_TEXT_COLOR",0));
        config.setKeyTextSize(parameters.getInt("COMMON_LINE4_TEXT_COLOR",0));
        config.setTitleSize(parameters.getInt("COMMON_OFFLINE_PIN_TEXT_COLOR",0));
        config.setButtonTextSize(parameters.getInt("COMMON_LINE1_TEXT_SIZE",0));
        config.setCursorColor(parameters.getInt("COMMON_LINE2_TEXT_SIZE",0));
        config.setBackgroundColor(parameters.getInt("COMMON_LINE3_TEXT_SIZE",0));
        config.setDividerColor(parameters.getInt("COMMON_OFFLINE_PIN_TEXT_SIZE",0));
    }

    /**
     * A null array counts as length 0, so the length checks skip it without a null check.
     */
    private static int intArrayLength(int[] array) {
        return array == null? 0: array.length;
    }
}
