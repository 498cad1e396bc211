/*
 * Scrolls a list so a chosen item lands at the top rather than just somewhere on screen.
 */
package qsbk.app.live.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 把列表的某一项滚到顶部。
 */
public class RecyclerViewScrollHelper {

    private final RecyclerView mRecyclerView;

    public RecyclerViewScrollHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void scrollToPosition(int position) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            // Other layout managers only get the plain scroll, which brings the item into view but
            // does not pin it to the top.
            mRecyclerView.scrollToPosition(position);
        }
    }
}
