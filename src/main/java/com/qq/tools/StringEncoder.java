/*
 * One static decoder that turns failures into "" plus a log that shows only in debug mode, through
 * Loggers.
 */
package com.qq.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class StringEncoder {

    /** Base64 text to UTF-8 text; "" for empty or invalid input. */
    public static String decodeString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped input still decodes.
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Loggers.LogE("decodeString error " + e.getMessage());
            return "";
        }
    }
}
