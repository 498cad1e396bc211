/*
 * Horizontal tab bar filled from an Adapter. setAdapter stores the adapter and rebuilds the bar;
 * notifyDataSetChanged clears every child and adds the adapter's title views again in index order.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;

/**
 * 顶部标签栏：按 Adapter 排出标题，notifyDataSetChanged() 时重排。
 */
public class CommonNavigator extends LinearLayout {

    public interface Adapter {
        int getCount();

        View getTitleView(int index);
    }

    private Adapter mAdapter;

    public CommonNavigator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View title = mAdapter.getTitleView(i);
            // A view that is returned again is detached from its old parent first, and that parent
            // must be a LinearLayout for the cast to work.
            if (title.getParent() != null) {
                ((LinearLayout) title.getParent()).removeView(title);
            }
            // Views of other types always share the width. For example, three sharing titles in a
            // 300 px bar get 100 px each, while a title with relayout off takes its own width.
            boolean relayout = !(title instanceof ScaleTransitionPagerTitleView) || ((ScaleTransitionPagerTitleView) title).isRelayout();
            addView(title, relayout ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}
