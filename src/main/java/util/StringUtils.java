/*
 * Static string checks that pass to TextUtils, so null and empty are treated alike by isEmpty. A
 * varargs equals reports a match against any of several values.
 */
package util;

import android.text.TextUtils;

/**
 * 字符串工具。
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * s 与 any 中任一相等时为 true
     */
    public static boolean equals(CharSequence s, CharSequence... any) {
        // A null array yields false. A null s matches a null entry, as TextUtils.equals counts two
        // nulls as equal.
        if (any != null) {
            for (CharSequence a : any) {
                if (TextUtils.equals(s, a)) {
                    return true;
                }
            }
        }
        return false;
    }
}
