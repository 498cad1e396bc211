/*
 * Sets a level label on a TextView and does nothing when the view is null.
 */
package liveutil;

import android.widget.TextView;

/**
 * 用户等级文案。
 */
public class LevelTextUtils {

    /**
     * 显示 "LV.等级"；showZero 为 false 时等级 0 不显示。
     */
    public static void setLevelText(TextView textView, int level, boolean showZero) {
        if (textView != null) {
            // Negative levels are hidden the same way as 0 unless showZero is true.
            textView.setText(level > 0 || showZero ? "LV." + level : "");
        }
    }
}
