/*
 * Stand-in for android.util.Base64 on the device stand-in's app_process: encodeToString over
 * java.util.Base64 (NO_WRAP: one line; otherwise lines of 76 characters, each ending in '\n').
 */
package android.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static final int NO_WRAP = 2;

    public static String encodeToString(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encodeToString(input);
        }
        String text = java.util.Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(input);
        return text.isEmpty() ? text : text + "\n";
    }
}
