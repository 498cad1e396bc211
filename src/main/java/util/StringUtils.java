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
}
