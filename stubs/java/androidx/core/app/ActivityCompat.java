package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat (androidx.core is not served from Maven Central):
 * only requestPermissions, handed on to the platform's Activity.requestPermissions.
 */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Passes straight through, unlike androidx, which rejects empty permission names.
        activity.requestPermissions(permissions, requestCode);
    }
}
