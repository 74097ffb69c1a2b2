/*
 * Gives subclasses protected helpers that log an int, a string or a byte array at debug level
 * through the SDK Logger.
 */
package app.track;

import com.dorvafen.ysdk.Logger;

public class TrackBase {
    protected void logInt(String tag, int code){
        Logger.debugLong(tag, String.valueOf(code));
    }

    protected void logString(String tag, String s){
        Logger.debugLong(tag, s);
    }

    protected void logBytes(String prefix, byte[] bytes){
        Logger.debugBytes(prefix, bytes);
    }

}
