/*
 * Hands a configuration bundle to the shared FallbackConfig singleton, which reads the fallback
 * flag from it.
 */
package app.track;

import android.os.Bundle;

import app.track.config.FallbackConfig;

public class TrackConfigLoader {
    public static void loadConfig(Bundle data) {
        FallbackConfig.getInstance().applyBundle(data);
    }
}
