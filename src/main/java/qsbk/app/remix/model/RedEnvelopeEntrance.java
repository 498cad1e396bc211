/*
 * Builds FrameLayout layout params that pin the red-envelope entrance to the top-right corner,
 * with size and margins given as fractions of the screen and fixed fallbacks when a field is
 * unset.
 */
package qsbk.app.remix.model;

import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.Serializable;

import app.common.ScreenUtils;

/**
 * 红包入口配置
 */
public class RedEnvelopeEntrance implements Serializable {
    public float width;
    public float ratio;
    public float right;
    public float top;
    public String gate;

    public FrameLayout.LayoutParams getLayoutParams() {
        int screenWidth = ScreenUtils.getScreenExactWidth();
        int screenHeight = ScreenUtils.getScreenExactHeight();
        int defaultWidth = screenWidth / 4;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(defaultWidth, defaultWidth);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        if (this.width > 0) {
            params.width = (int) (screenWidth * width);
        }
        // Height follows the final width, so width 0.2 and ratio 0.8 on a 1080px screen give 216
        // by 270; without a ratio the height stays at the default quarter width.
        if (this.ratio > 0) {
            params.height = (int) (params.width / ratio);
        }
        if (this.right > 0) {
            params.rightMargin = (int) (screenWidth * this.right);
        } else {
            params.rightMargin = ScreenUtils.dp2Px(12);
        }
        // Only a negative top falls back to 120dp; zero places it flush at the top, unlike right,
        // where zero also takes the fallback.
        if (this.top < 0) {
            params.topMargin = ScreenUtils.dp2Px(120);
        } else {
            params.topMargin = (int) (screenHeight * this.top);
        }
        return params;
    }
}
