/*
 * Formats strings with the default locale and hands back the pattern unchanged when there are no
 * arguments.
 */
package app.common;

import android.text.TextUtils;

import java.util.Locale;

public final class StringFormatUtils {
    public static String format(String formatStr, Object... args) {
        if(!TextUtils.isEmpty(formatStr) && args != null && args.length > 0) {
            try {
                formatStr = String.format(Locale.getDefault(), formatStr, args);
            } catch (Exception e) {
                // A malformed pattern returns a message with the error text instead of throwing.
                formatStr = "format「" + formatStr + "」, but occur an error: " + e;
            }
        }
        return formatStr;
    }

    public static String formatNotNull(String formatStr, Object... args) {
        String format = format(formatStr, args);
        // Only a null pattern can yield null here, and it is turned into an empty string.
        return format == null ? "" : format;
    }
}
