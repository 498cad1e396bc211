/*
 * Centered 16 sp tab title with 10 dp side padding, which CommonNavigator lays out according to
 * its relayout flag. onSelected switches selected state, text color and a 1.2 scale.
 * setRedDotVisible puts or clears a 6 dp red oval to the right of the text.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import indicator.PagerTitleView;

import app.common.ScreenUtils;

/**
 * 标签标题：选中时放大加深，可带小红点；relayout 为 true 时各标题平分标签栏宽度。
 */
public class ScaleTransitionPagerTitleView extends TextView implements PagerTitleView {

    private boolean mRelayout = true;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(16);
        int padding = ScreenUtils.dp2Px(10);
        setPadding(padding, 0, padding, 0);
        // Starts in the unselected look, so a title that is never selected still gets its color.
        onSelected(false);
    }

    public void setRelayout(boolean relayout) {
        mRelayout = relayout;
    }

    public boolean isRelayout() {
        return mRelayout;
    }

    @Override
    public void onSelected(boolean selected) {
        setSelected(selected);
        setTextColor(selected ? Color.parseColor("#222222") : Color.parseColor("#999999"));
        // Scaling happens at draw time and leaves the measured width alone: 16 sp text shows at
        // about 19.2 sp in the same slot.
        setScaleX(selected ? 1.2f : 1f);
        setScaleY(selected ? 1.2f : 1f);
    }

    @Override
    public void setRedDotVisible(boolean visible) {
        GradientDrawable dot = null;
        if (visible) {
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            int size = ScreenUtils.dp2Px(6);
            dot.setSize(size, size);
        }
        // A null drawable clears the right slot, which hides the dot; setSize gives the dot the
        // intrinsic bounds this call uses.
        setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
    }
}
