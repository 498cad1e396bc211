/*
 * Grid layout manager for paged gift grids. It sizes each cell to a fraction of the list width,
 * counts pages after each layout, and works out the current page from the first fully visible
 * item. The page-count and page-change callbacks fire only when their values change.
 */
package qsbk.app.live.widget.gridpager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向分页的礼物格子：每页 rows 行 cols 列，每格宽为列表宽的 1/cols。
 */
public class GridPagerLayoutManager extends GridLayoutManager {

    public interface OnPageChangeListener {
        void onPageSelect(int pageIndex);

        void onPageSizeChanged(int pageSize);
    }

    private final int mRows;
    private final int mCols;
    private OnPageChangeListener mOnPageChangeListener;
    /**
     * -1 never matches a real result, so the first layout always reports both the page count and
     * the page.
     */
    private int mPageSize = -1;
    private int mPageIndex = -1;

    public GridPagerLayoutManager(int rows, int cols, int orientation) {
        // Orientation 1 means horizontal, and any other value vertical; the span count is the
        // number of rows.
        super(null, rows, orientation == 1 ? HORIZONTAL : VERTICAL, false);
        mRows = rows;
        mCols = cols;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getOnePageSize() {
        return mRows * mCols;
    }

    public int getCurrentPageIndex() {
        int first = findFirstCompletelyVisibleItemPosition();
        // With 8 per page, a first fully visible item of 16 gives page 2; when no item is fully
        // visible the page is 0.
        return first == RecyclerView.NO_POSITION ? 0 : first / getOnePageSize();
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (getWidth() > 0) {
            // Width 1080 with 4 columns gives cells 270 px wide. Before the list is measured the
            // params are left alone.
            lp.width = getWidth() / mCols;
        }
        return super.checkLayoutParams(lp);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // A ceiling division: 17 items at 8 per page give 3 pages, and 0 items give 0.
        int pageSize = (state.getItemCount() + getOnePageSize() - 1) / getOnePageSize();
        if (pageSize != mPageSize) {
            mPageSize = pageSize;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSizeChanged(pageSize);
            }
        }
        notifyPageSelect();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Waiting for idle stops a drag or fling from reporting the pages it passes through.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageSelect();
        }
    }

    private void notifyPageSelect() {
        int pageIndex = getCurrentPageIndex();
        if (pageIndex != mPageIndex) {
            mPageIndex = pageIndex;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelect(pageIndex);
            }
        }
    }
}
