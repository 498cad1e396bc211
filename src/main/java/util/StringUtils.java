package util;

import android.text.TextUtils;

/**
 * 字符串工具。
 */
public class StringUtils {

    /**
     * s 与 any 中任一相等时为 true
     */
    public static boolean equals(CharSequence s, CharSequence... any) {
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
