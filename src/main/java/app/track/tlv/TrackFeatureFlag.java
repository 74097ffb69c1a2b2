/*
 * Reports the track feature as enabled; isEnabled always returns true.
 */
package app.track.tlv;

public class TrackFeatureFlag {

    public boolean isEnabled() {
        return true;
    }

}
