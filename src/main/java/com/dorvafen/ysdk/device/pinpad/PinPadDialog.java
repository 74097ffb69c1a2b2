/*
 * Shows a PIN entry dialog whose layout, limits and behaviour come from a PinPadConfig, and
 * reports the outcome to a PinPadCallback. Digits come from the on-screen BaseKeyBoard or, when
 * getShowCursor() is set, from hardware keys in onKeyDown. The constructor builds the views
 * through setupKeyBoard and setupTexts, and showDialog starts the optional TimeoutTimer, registers
 * the close receiver and shows the dialog. Both input paths keep inputCount and inputLength in
 * step with the keyboard's stored digits and redraw the mask text and dots after each change.
 * Every finishing path ends in dismissWithResult, which tears the dialog down and hands one
 * ParcelableData to the callback before clearing it.
 */
package com.dorvafen.ysdk.device.pinpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.HardwareCommands;
import com.dorvafen.pinpad.BaseDialog;
import com.dorvafen.pinpad.ParcelableData;
import com.dorvafen.pinpad.PinPadConfig;
import com.dorvafen.pinpad.ui.BitmapsCallback;
import com.dorvafen.pinpad.view.BaseKeyBoard;
import com.dorvafen.ysdk.Logger;
import com.dorvafen.ysdk.R;
import com.dorvafen.ysdk.device.ExecutorHolder;
import com.dorvafen.ysdk.device.FileUtil;
import com.dorvafen.ysdk.device.pinpad.l.DukptKeyManager;
import com.dorvafen.ysdk.device.pinpad.l.DukptUtils;

public class PinPadDialog extends BaseDialog {

    private String TAG = "PinInputDialog";
    private EditText passwordBox;
    private TextView messageView;

    private BaseKeyBoard keyBoard;
    private Context context = null;
    private ParcelableData result;
    private int inputCount = 0;//字符个数
    /**
     * Kept equal to inputCount: both rise on each digit and fall on each delete. inputLength sets
     * how many '*' characters and lit dots are shown.
     */
    private int inputLength = 0;
    private int mode;//模式，0 dukpt加密，2 明文显示
    /**
     * One star view per allowed digit (config.getTimeout()), built only for the two three-line
     * layouts. With any other layout it stays null, so updateDots does nothing.
     */
    private View[] dotViews;
    /**
     * Non-null only between registerReceiver2 and unregisterReceiver2, whose null check turns
     * repeated unregister calls into no-ops.
     */
    private BroadcastReceiver closeReceiver;
    protected ImageView logoView;
    protected TextView line1View,line2View,line3View,
            line4View,offlineView;
    protected RelativeLayout offlineLayout;
    /**
     * Null unless config.getRetryCount() is positive, so every start and cancel is null-checked.
     */
    TimeoutTimer timeoutTimer ;
    Typeface typeface;
    private PinPadConfig config;


    /**
     * Cleared after the first onResult, so each setCallback receives at most one result.
     */
    PinPadCallback callback;
    private PinKeypad pinProcessor;

    /**
     * onError carries per-key notices as well as cancel: -7035 on delete, -7044 on OK (sent before
     * validation), -7045 on digit and -7006 on cancel.
     */
    public interface PinPadCallback {
        void onResult(ParcelableData pinData);

        void onError(int errCode);
    }

    public PinPadDialog(Context context, PinPadConfig pinPadConfig) {
        // getGravity() holds the layout resource id. The last argument is true for every keyboard
        // type except 1.
        super(context, pinPadConfig.getGravity(),80, pinPadConfig.getSecure(), pinPadConfig.getKeyboardType() != 1);
        config = pinPadConfig;
        pinProcessor = new PinKeypad();
        if (config.getRetryCount() > 0) {
            // Seconds are converted to milliseconds with a one-second tick. For example,
            // getRetryCount() 30 gives a 30000 ms countdown whose onFinish ends the session with
            // -10403.
            timeoutTimer = new TimeoutTimer(config.getRetryCount() * 1000, 1000);
        }
        this.context = context;
        // The returned instance is discarded, so the call is made only for its effect on the
        // DukptKeyManager singleton.
        DukptKeyManager.getInstance();
        // Must run before the view lookups below, because it assigns messageView and passwordBox.
        setupKeyBoard();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if(!TextUtils.isEmpty(config.getSessionId())) {
            messageView.setText(config.getSessionId());
        }
        if (!pinPadConfig.getSoundEnabled()) {
            findViewById(R.id.pin_pad_sound).setVisibility(View.GONE);
        }
        if (!pinPadConfig.getTouchEnabled()) {
            findViewById(R.id.pin_pad_lock).setVisibility(View.GONE);
        }
        // In physical-keyboard mode (getShowCursor) the cursor view is hidden. In on-screen mode
        // it is shown.
        if (pinPadConfig.getShowCursor()) {
            findViewById(R.id.pin_pad_cursor).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pin_pad_cursor).setVisibility(View.VISIBLE);
        }

        // getMessage() holds a font file path (PinPadParamsSetting stores typefacePath there). The
        // font is applied only when that file exists and is readable.
        String fontPath = pinPadConfig.getMessage();
        if (!TextUtils.isEmpty(fontPath) && (FileUtil.fileExists(fontPath)
                && FileUtil.canReadFile(fontPath))) {
            Logger.debugLong(TAG, "======PinPadDialog typeface success============" + fontPath + ",,");
            typeface = Typeface.createFromFile(fontPath);
            messageView.setTypeface(typeface);
            passwordBox.setTypeface(typeface);
        }
        Logger.infoString(TAG, "inputOnlinePin PinPadDialog");
    }


    private void setupTexts() {
        try {
            logoView = (ImageView) findViewById(R.id.pin_pad_logo);
            line1View = findViewById(R.id.pin_pad_text1);
            line2View = findViewById(R.id.pin_pad_text2);
            line3View = findViewById(R.id.pin_pad_text3);
            line4View = findViewById(R.id.pin_pad_text4);
            offlineView = findViewById(R.id.pin_pad_errorMsg);
            offlineLayout = findViewById(R.id.pin_pad_error);

            // Tapping the logo acts as cancel and goes through dismissDialog like the cancel key.
            if (logoView != null) {
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        Logger.debugLong(TAG, "PinPad cancel");
                        if(callback!=null){
                            callback.onError(-7006);
                        }
                    }
                });
            }

            if (line1View != null) {

                String line1Text = config.getHintText();
                if (!TextUtils.isEmpty(line1Text)) {
                    line1View.setText(line1Text);
                    // Zero means unset, so a configured value of 0 is never applied.
                    if (config.getTitleColor() != 0) {
                        line1View.setTextColor(config.getTitleColor());
                    }
                    if (config.getButtonTextSize() != 0) {
                        // getButtonTextSize holds COMMON_LINE1_TEXT_SIZE, as stored by
                        // PinPadParamsSetting.
                        line1View.setTextSize(config.getButtonTextSize());
                    }
                } else {
                    line1View.setVisibility(View.INVISIBLE);
                }
            }
            if (line2View != null) {

                String line2Text = config.getTitleText();
                if (!TextUtils.isEmpty(line2Text)) {
                    line2View.setText(line2Text);
                    if (config.getButtonColor() != 0) {
                        line2View.setTextColor(config.getButtonColor());
                    }
                    if (config.getCursorColor() != 0) {
                        line2View.setTextSize(config.getCursorColor());
                    }
                } else {
                    line2View.setVisibility(View.INVISIBLE);
                }
            }

            if (line3View != null) {
                String line3Text = config.getCancelText();
                if (!TextUtils.isEmpty(line3Text)) {
                    line3View.setText(line3Text);
                    if (config.getKeyColor() != 0) {
                        line3View.setTextColor(config.getKeyColor());
                    }
                    if (config.getBackgroundColor() != 0) {
                        // getBackgroundColor holds COMMON_LINE3_TEXT_SIZE, so it is used as a text
                        // size here.
                        line3View.setTextSize(config.getBackgroundColor());
                    }
                } else {
                    line3View.setVisibility(View.INVISIBLE);
                }
            }

            if (line4View != null) {
                String line4Text = config.getConfirmText();
                if (!TextUtils.isEmpty(line4Text)) {
                    line4View.setText(line4Text);
                    if (config.getKeyTextSize() != 0) {
                        // getKeyTextSize holds COMMON_LINE4_TEXT_COLOR, so it is used as a colour
                        // here.
                        line4View.setTextColor(config.getKeyTextSize());
                    }
                    if (config.getBorderColor() != 0) {
                        line4View.setTextSize(config.getBorderColor());
                    }
                } else {
                    line4View.setVisibility(View.INVISIBLE);
                }
            }

            if (offlineView != null) {
                String errorMsg = config.getErrorText();
                if (!TextUtils.isEmpty(errorMsg)) {
                    offlineView.setText(errorMsg);
                    if (config.getTitleSize() != 0) {
                        // getTitleSize holds the offline-PIN colour, and getDividerColor below
                        // holds its size.
                        offlineView.setTextColor(config.getTitleSize());
                    }
                    if (config.getDividerColor() != 0) {
                        offlineView.setTextSize(config.getDividerColor());
                    }
                } else {
                    // With no offline text the whole offlineLayout is hidden, not just the text
                    // view.
                    if (offlineLayout != null) {
                        offlineLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the dot row with one 32x32 star per allowed digit, all starting off. For example,
     * getTimeout() 6 gives six frames with 16 px side margins. dotViews keeps the stars in order
     * so updateDots can light the first n.
     */
    private void createDots() {
        try {
            LinearLayout container = (LinearLayout) findViewById(R.id.pin_pad_row);
            if (container != null) {
                // Clears earlier children so repeated calls do not stack a second row.
                container.removeAllViews();
                dotViews = new View[config.getTimeout()];
                int i;
                for (i = 0; i < config.getTimeout(); i++) {

                    FrameLayout frame = new FrameLayout(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(16, 0, 16, 0);
                    frame.setLayoutParams(layoutParams);

                    View star = new View(context);
                    FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(32, 32);
                    starParams.gravity = android.view.Gravity.CENTER;
                    star.setLayoutParams(starParams);
                    star.setBackgroundResource(R.drawable.pin_pad_star_off);
                    frame.addView(star);
                    container.addView(frame);
                    dotViews[i] = star;
                }
            }
        } catch (Exception e) {
            // The exception is only logged, so dotViews may be partly filled; updateDots skips
            // null entries.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Looks up the input views, sets the keyboard's digit limit, installs the on-screen key
     * handler, renders key bitmaps and applies keyboard-type colours. It then fills the texts and,
     * for the two three-line layouts, creates the dots.
     */
    private void setupKeyBoard() {
        passwordBox = (EditText) findViewById(R.id.custom_pin_pad_input_et);
        messageView = (TextView) findViewById(R.id.custom_pin_pad_message);
        // Any mode other than 2 masks the input with '*'. Any mode other than 0 returns plain
        // digit bytes on OK with no KSN.
        mode = config.getMaxLength();

        keyBoard = (BaseKeyBoard) findViewById(R.id.popupKeyboard);
        //设置按键可以连续输入输入长度
        keyBoard.setMaxLength(config.getTimeout());
        config.setTypeface(typeface);
        keyBoard.setThreeOthers(config);

        // keyCode 1 deletes, 2 confirms, 3 adds the digit in keyValue and 4 cancels. Presses that
        // return early (delete on empty input, a digit past the limit, OK on empty input without
        // bypass) skip the beep at the end.
        keyBoard.setOnKeyDownListener(new BaseKeyBoard.OnKeyPressListener() {

            @Override
            public void onKeyPress(int keyCode, String keyValue) {

                Logger.debugLong(TAG, "keyCode:" + keyCode);
                if (1 == keyCode) {
                    if (inputCount == 0) {
                        return;
                    }
                    // The keyboard's stored value and both counters must drop together, or the
                    // mask, the dots and the submitted PIN would disagree.
                    keyBoard.removeLastValue();
                    inputLength--;
                    inputCount--;
                    if (callback != null) {
                        callback.onError(-7035);
                    }
                    StringBuilder ss = new StringBuilder();

                    // For example, deleting from four digits leaves inputLength 3, which shows
                    // "***".
                    for (int i = 0; i < inputLength; i++) {
                        ss.append("*");
                    }

                    if (passwordBox != null) {
                        if (mode != 2) {
                            passwordBox.setText(ss.toString());
                        } else {
                            // Mode 2 shows the digits decoded from translateToBytes instead of the
                            // mask.
                            passwordBox.setText(new String(pinProcessor.translateToBytes(keyBoard.getInputValues())));
                        }
                    }
                    updateDots(inputLength);
                } else if (4 == keyCode) {
                    //cancel
                    dismissDialog();
                    Logger.debugLong(TAG, "PinPad cancel");
                    // When dismissDialog has delivered a result, callback is already null, so this
                    // onError reaches a callback only if the dialog was not showing.
                    if (callback != null) {
                        callback.onError(-7006);
                    }
                } else if (2 == keyCode) {
                    //ok
                    if (callback != null) {
                        callback.onError(-7044);
                    }

                    if (inputCount == 0) {
                        //回车并且可以空密码或免密,（Support the bypass.）
                        if (!config.getNumericOnly()) {
                            return;
                        }
                        // Bypass path: result code 0 with null data and the KSN for the current
                        // key index. It is reached only when getNumericOnly() (set from
                        // common_support_bypass) is true.
                        dismissWithResult(0, null, DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
                    } else if (inputCount >= config.getMinLength()) {
                        if (mode == 0) {
                            // The final argument is false here, while the hardware-key path passes
                            // true.
                            byte[] pinData = pinProcessor.encryptPin(config.getStyle(), config.getLayoutType(),
                                    keyBoard.getInputValues(), config.getPinKey(), config.getAutoSubmit(),false);
                            // The KSN is passed into the result's name field.
                            dismissWithResult(0, pinData, DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
                        } else {
                            Log.d(TAG, "lent =" + keyBoard.getInputValues().length());
                            // Non-zero modes return the translateToBytes output and no KSN.
                            dismissWithResult(0, pinProcessor.translateToBytes(keyBoard.getInputValues()), null);
                        }
                    }
                } else if (3 == keyCode) {
                    // getTimeout() is the maximum digit count; it is also the keyboard's max
                    // length and the number of dots. Extra digits are ignored.
                    if (inputCount >= config.getTimeout()) {
                        return;
                    }
                    // keyValue must be a decimal integer string, otherwise parseInt throws.
                    keyBoard.addValue(Integer.parseInt(keyValue));
                    inputLength++;
                    inputCount++;
                    if (callback != null) {
                        callback.onError(-7045);
                    }
                    StringBuilder ss = new StringBuilder();
                    for (int i = 0; i < inputLength; i++) {
                        ss.append("*");
                    }
                    Logger.debugLong(TAG, "mode: " + mode);
                    Logger.debugLong(TAG, "input count: " + inputCount);
                    Logger.debugLong(TAG, "builder: " + ss.toString());
                    if (passwordBox != null) {
                        if (mode != 2) {
                            passwordBox.setText(ss.toString());
                        } else {
                            passwordBox.setText(new String(pinProcessor.translateToBytes(keyBoard.getInputValues())));
                        }
                    }
                    updateDots(inputLength);

                }
                if(config.getVibrate()){
                    Logger.debugLong(TAG, "isSupportKeyVoice >>");
                    // The beep is handed to the light executor instead of running on the calling
                    // thread.
                    ExecutorHolder.getLightExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            HardwareCommands.beep(100,100);
                        }
                    });
                }
            }
        });

        config.setTypeface(typeface);

        pinProcessor.renderKeyboard(config, new BitmapsCallback() {
            @Override
            public void onBitmaps(Bitmap[] bitmaps) {
                // The rendered key images are passed to the keyboard whenever renderKeyboard
                // delivers them.
                keyBoard.setKeyBitmapValues(bitmaps);
            }
        });

        // Keyboard type 1, for which the constructor passes false to BaseDialog, gets black text.
        // The Apple two-lines layout also gets title-bar backgrounds.
        if (config.getKeyboardType() == 1) {
            if (config.getGravity() == R.layout.dialog_pin_pad_applekeyboard_two_lines) {
                findViewById(R.id.pin_pad_keys_left).setBackgroundResource(R.drawable.bt_titlebar_bg);
                findViewById(R.id.pin_pad_lock).setBackgroundResource(R.drawable.bt_titlebar_bg);
            }
            if (passwordBox != null) {
                passwordBox.setTextColor(Color.BLACK);
            }
            if (messageView != null) {
                messageView.setTextColor(Color.BLACK);
            }
        }

        setupTexts();
        Log.i(TAG, "layoutId: " + config.getGravity());
        // Dots exist only for these two layouts; all other layouts keep dotViews null.
        if (config.getGravity() == R.layout.dialog_pin_pad_applekeyboard_three_lines
                || config.getGravity() == R.layout.dialog_pin_pad_applekeyboard_three_rainbow) {

            createDots();
        }
    }

    /**
     * Lights the first count stars and turns the rest off, clamping count to 0..length. For
     * example, count 3 with 6 dots gives on, on, on, off, off, off, and count 8 lights all 6.
     */
    private void updateDots(int count) {
        if (dotViews == null) {
            return;
        }
        int total = dotViews.length;
        int n = Math.max(count, 0);
        n = Math.min(n, total);
        for (int i = 0; i < total; i++) {
            if (dotViews[i] == null) {
                continue;
            }
            int bg = i < n ? R.drawable.pin_pad_star_on : R.drawable.pin_pad_star_off;
            dotViews[i].setBackgroundResource(bg);
        }
    }

    /**
     * Puts errCode into the flags, the data as is, and the ksn into the name. It then stops the
     * timer, unregisters the receiver, dismisses the dialog, broadcasts home-key value "0" and
     * finally calls onResult. Because callback is cleared, any later call, such as from the timer
     * or the receiver, builds a result but delivers nothing.
     */
    private void dismissWithResult(int errCode, byte[] data, String ksn) {
        result = new ParcelableData();
        result.setFlags(errCode);
        result.setData(data);
        result.setName(ksn);
        if(timeoutTimer!=null) {
            timeoutTimer.cancel();
        }
        unregisterReceiver2();
        dismiss();
        sendHomeKey();
        if(callback!=null) {
            callback.onResult(result);
            callback = null;
        }
    }

    /**
     * Acts only while the dialog is showing, so a second cancel is ignored. It reports -10405 with
     * no data. The second unregister inside dismissWithResult is a no-op because of the null
     * check.
     */
    public void dismissDialog() {
        Log.d(TAG, " dismissDialog ");
        if (isShowing()) {
            Log.d(TAG, "show status true, dismissDialog ");
            unregisterReceiver2();
            sendHomeKey();
            dismissWithResult(-10405, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debugLong(TAG, "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(config.getCancelable()) {
                return false;
            }
        }
        if (config.getShowCursor()) {
            if (KeyEvent.KEYCODE_DEL == keyCode) {
                if (inputCount == 0) {
                    return false;
                }
                keyBoard.removeLastValue();
                inputLength--;
                inputCount--;
                if (callback != null) {
                    callback.onError(-7035);
                }
                StringBuilder ss = new StringBuilder();
                for (int i = 0; i < inputLength; i++) {
                    ss.append("*");
                }
                if (passwordBox != null) {
                    // Mode 2 shows getInputValues() directly here, while the on-screen path
                    // decodes translateToBytes.
                    passwordBox.setText(mode == 2 ? new String(keyBoard.getInputValues()) : ss.toString());
                }
                updateDots(inputLength);

            } else if (KeyEvent.KEYCODE_ESCAPE == keyCode) {
                dismissDialog();

                if (callback != null) {
                    callback.onError(-7006);
                }
            } else if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (callback != null) {
                    callback.onError(-7044);
                }

                if (inputCount == 0) {
                    //回车并且可以空密码或免密,（Support the bypass.）
                    if (!config.getNumericOnly()) {
                        return false;
                    }
                    dismissWithResult(0, null, DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
                } else if (inputCount >= config.getMinLength()) {
                    if (mode == 0) {
                        // Same encryption as the on-screen OK, except that true is passed as the
                        // final encryptPin argument.
                        dismissWithResult(0, pinProcessor.encryptPin(config.getStyle(), config.getLayoutType(),
                                keyBoard.getInputValues(), config.getPinKey(), config.getAutoSubmit(),true),
                                DukptUtils.getLastKsn(DukptUtils.getKeyIndex()));
                    } else {
                        Logger.debugLong(TAG, "input count: " + inputCount);
                        Log.d(TAG, "pwd length:" + keyBoard.getInputValues().length());
                        // Plain modes return getInputValues().getBytes() with the platform default
                        // charset, not translateToBytes.
                        dismissWithResult(0, keyBoard.getInputValues().getBytes(), null);
                    }
                }
            } else {
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    if (inputCount >= config.getTimeout()) {
                        return false;
                    }
                    // KEYCODE_0 is 7 and the digit codes are consecutive, so keyCode - 7 is the
                    // digit. For example, KEYCODE_5 (12) adds 5.
                    keyBoard.addValue((keyCode - 7));
                    inputLength++;
                    inputCount++;
                    if (callback != null) {
                        callback.onError(-7045);
                    }
                    StringBuilder ss = new StringBuilder();
                    for (int i = 0; i < inputLength; i++) {
                        ss.append("*");
                    }
                    Logger.debugLong(TAG, "mode: " + mode);
                    Logger.debugLong(TAG, "input count: " + inputCount);
                    Logger.debugLong(TAG, "builder: " + ss.toString());
                    if (passwordBox != null) {
                        passwordBox.setText(mode == 2 ? keyBoard.getInputValues() : ss.toString());
                    }
                    updateDots(inputLength);
                }
            }
            if(config.getVibrate()){
                ExecutorHolder.getLightExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        HardwareCommands.beep(100,100);
                    }
                });
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;//不拦截键盘
    }

    /**
     * Cancels the dialog on ACTION_CLOSE_SYSTEM_DIALOGS or the custom back action. Every
     * dismissWithResult unregisters it.
     */
    public void registerReceiver2() {
        Logger.infoString(TAG, "PinPadDialog registerReceiver");
        // Each call creates a new receiver. showDialog calls this once per show, after its
        // isShowing guard.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.infoString(TAG, "PinPadDialog onReceive: " + intent.getAction());
                dismissDialog();

                if (callback != null) {
                    callback.onError(-7006);
                }
                Logger.infoString(TAG, "PinPad >>>>>user cancel ");
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.dorvafen.backAction");
        // Registered on the dialog's context, which unregisterReceiver2 also uses.
        getContext().registerReceiver(closeReceiver, intentFilter);
    }


    @Override
    public void show() {
        super.show();
    }

    public void sendHomeKey() {
        // setPackage limits delivery to that one package. dismissWithResult sends this with value
        // "0" at the end of every session.
        Intent intent = new Intent("com.dorvafen.homekey");
        intent.setPackage("com.dorvafen.MFFramework");
        intent.putExtra("value", "0");
        getContext().sendBroadcast(intent);
    }


    /**
     * Must be set again before each new session that needs a result, since dismissWithResult
     * clears it.
     */
    public void setCallback(PinPadCallback callback) {
        this.callback = callback;
    }


    /**
     * Ignored while already showing. Sends value "1" only when getRandomKeys (common_lock_statusBar) is set; every
     * dismissWithResult sends "0".
     */
    public void showDialog() {

        if(isShowing()){
            return;
        }
        // Clears the previous session's result before a new one starts.
        result = null;
        if(timeoutTimer!=null) {
            // The timer starts before show(), so the timeout counts from just before the dialog
            // appears.
            timeoutTimer.start();
        }
        registerReceiver2();

        show();

        if (config.getRandomKeys()) {
            Intent intent = new Intent("com.dorvafen.homekey");
            intent.putExtra("value", "1");
            intent.setPackage("com.dorvafen.MFFramework");
            getContext().sendBroadcast(intent);
        }
    }

    public void unregisterReceiver2() {
        // Exceptions from unregistering, such as for a receiver that is not registered, are
        // printed and swallowed.
        try {
            Logger.infoString(TAG, "PinPadDialog unregisterReceiver");
            if (closeReceiver != null) {
                getContext().unregisterReceiver(closeReceiver);
                closeReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down the configured seconds. onFinish ends the session with -10403 and no data, and
     * onTick only logs.
     */
    protected class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Logger.debugLong(TAG, " onTick " +millisInFuture );
        }

        @Override
        public void onFinish() {
            dismissWithResult(-10403, null, null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.debugLong(TAG, " onTick " +millisUntilFinished );
        }
    }

}
