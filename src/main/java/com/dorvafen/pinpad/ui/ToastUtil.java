/*
 * Shows one long toast at a time from any thread. The shared static toast is only touched on the
 * main thread, either directly or through the main-looper handler, so cancelling the previous
 * toast needs no locking.
 */
package com.dorvafen.pinpad.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    /**
     * Bound to the main looper when the class loads; getHandler lets other code post work to the
     * UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Shows a long toast on the main thread, cancelling the previous one.
     * @param context context
     * @param content content
     */
    public static void showToast(final Context context, final String content) {
        // A thread without a looper has a null myLooper, so it also takes this posting branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
                    toast.setText(content);
                    toast.show();
                }
            });
        } else {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
            toast.setText(content);
            toast.show();
        }
    }
}
