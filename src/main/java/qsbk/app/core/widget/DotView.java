/*
 * Row of page-indicator dots. setDotCount rebuilds one ImageView per page, and setSelectedDot
 * paints the chosen index with one drawable and every other dot with the other. The two drawable
 * setters only store resource ids, so they take effect on the next setDotCount or setSelectedDot
 * call.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 分页指示点：一页一个点，当前页用选中样式。
 */
public class DotView extends LinearLayout {

    private int mDotNormal;
    private int mDotSelected;
    private int mSelected;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDotNormal(int drawableRes) {
        mDotNormal = drawableRes;
    }

    public void setDotSelected(int drawableRes) {
        mDotSelected = drawableRes;
    }

    public void setDotCount(int count) {
        removeAllViews();
        // Each dot is 6 dp square with a 3 dp margin on both sides, so at density 3 the dots are
        // 18 px with 9 px margins.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Reapplies the remembered index so the new dots get images, and the index starts at 0; an
        // index past the count leaves every dot normal.
        setSelectedDot(mSelected);
    }

    public void setSelectedDot(int index) {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index ? mDotSelected : mDotNormal);
        }
    }
}
