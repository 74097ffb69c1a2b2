/*
 * Keeps the contact-chip fallback switch in a lazily built singleton. applyBundle reads the
 * "ContactChipFallback" boolean, and isFallbackOpen returns false until then or when the key is
 * absent.
 */
package app.track.config;

import android.os.Bundle;

import app.track.TrackBase;

import com.dorvafen.ysdk.Logger;

public class FallbackConfig extends TrackBase {
    private boolean fallbackEnabled;
    private static FallbackConfig instance;

    private FallbackConfig() {
    }

    public static FallbackConfig getInstance() {
        if (instance == null) {
            synchronized (TrackBase.class) {
                // The second check stops two threads that both passed the first from each creating
                // an instance.
                if (instance == null) {
                    instance = new FallbackConfig();
                }
            }
        }
        return instance;
    }


    public void applyBundle(Bundle bundle) {
        fallbackEnabled = bundle.getBoolean("ContactChipFallback", false);
        Logger.debugLong("getConfig", "isOpenFallback = " + fallbackEnabled);
    }

    public boolean isFallbackOpen() {
        return fallbackEnabled;
    }

}
