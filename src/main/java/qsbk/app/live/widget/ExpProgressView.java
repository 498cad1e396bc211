/*
 * A ProgressBar that passes the horizontal progress style as its default style attribute, so
 * inflating it from XML gives a bar rather than a spinner.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 经验条：当前经验为进度，送出礼物后的经验为第二进度。
 */
public class ExpProgressView extends ProgressBar {

    public ExpProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
