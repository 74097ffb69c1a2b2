/*
 * Supplies the padding for track data, the character "F" and the byte value 0xFF, logging each
 * request.
 */
package app.track;

import com.dorvafen.ysdk.Logger;

public class TrackPadding {
    public static String getPaddingChar() {
        Logger.debugLong("TrackPadding", "padding > 00");
        return "F";
    }

    public static int getPaddingValue() {
        Logger.debugLong("TrackPadding", "padding > 00");
        return 0xFF;
    }

}
