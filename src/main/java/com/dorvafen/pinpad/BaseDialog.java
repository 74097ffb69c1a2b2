/*
 * Base class for dialogs that open as their own overlay window above other apps. The constructor
 * sets the layout, then edits the window's layout params and applies them with setAttributes; the
 * width changes take effect only because that call comes after them.
 */
package com.dorvafen.pinpad;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract  class BaseDialog extends Dialog {
    public BaseDialog(Context context, int contentViewId, int gravity, boolean fullScreen, boolean background) {
        super(context, R.style.DialogStyle);

        setContentView(contentViewId);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Window window = getWindow();

        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(gravity);
        // Overlay window types need the draw-over-other-apps permission, and from Android O only
        // TYPE_APPLICATION_OVERLAY is accepted.
        window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (fullScreen) {
            wl.width = wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // When not full screen, the width becomes the display width in pixels and the height
            // keeps its current value.
            wl.width = wm.getDefaultDisplay().getWidth();
        }

        //dim amount
        if (!background)
            window.setDimAmount(0);
        window.setAttributes(wl);
        //anim
        window.setWindowAnimations(gravity == Gravity.CENTER ? R.style.dialog_anim_center : R.style.dialog_anim_bottom);
    }
}
