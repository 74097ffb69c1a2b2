/*
 * Pads a string on the left or right by repeating a pad string.
 */
package com.dorvafen.ysdk.device;

public class StringPadUtil {
    public static String padString(String original, String pad, int resultLength, String direction) {
        if(original == null) original = "";
        int currentLength = original.length();

        if("L".equalsIgnoreCase(direction)){
            // The pad is added once per missing character, so a pad longer than one character
            // overshoots: "ab" with pad "xy" and length 4 becomes "xyxyab". Any direction other
            // than "L" (case-insensitive), including null, pads on the right, and a string already
            // that long is returned unchanged.
            for(int i = 0; i < resultLength - currentLength; i++){
                original = pad + original;
            }
        }else {
            for (int i = 0; i < resultLength - currentLength; i++) {
                original = original + pad;
            }
        }
        return original;
    }
}
