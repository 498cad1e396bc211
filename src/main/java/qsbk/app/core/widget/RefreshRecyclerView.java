/*
 * Paged list view: a one-column grid RecyclerView with an EmptyPlaceholderView stacked on top.
 * Page requests go out through the Loader. The caller then puts rows into the shared getData()
 * list and reports back with onLoaded or onLoadFailed, and both of these clear the loading flag.
 * Scrolling near the end asks for the next page only after a successful load has said more pages
 * exist.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.Logger;

/**
 * 分页列表：RecyclerView（GridLayoutManager）+ 占位视图。forceRefresh() 从第 1 页加载，滑到末尾时加载下一页；
 * 加载交给 Loader，结果由 onLoaded / onLoadFailed 报回。
 */
public class RefreshRecyclerView<T> extends FrameLayout {

    private static final String TAG = "RefreshRecyclerView";

    public interface Loader {
        void onLoad(int page);
    }

    private final RecyclerView mRecyclerView;
    private final GridLayoutManager mLayoutManager;
    private final EmptyPlaceholderView mEmptyView;
    private final List<T> mData = new ArrayList<>();
    private Loader mLoader;
    private String mRefreshTag;
    private int mPage;
    private boolean mLoading;
    /**
     * Starts false, so no page beyond the first is requested until onLoaded reports more.
     */
    private boolean mHasMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new EmptyPlaceholderView(context);
        // Added after the list so that it draws over it.
        addView(mEmptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                // Fires within the last two rows: with 20 items, a last visible position of 18 or
                // 19 triggers loadMore.
                if (adapter != null && mLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadMore();
                }
            }
        });
    }

    public void setLoader(Loader loader) {
        mLoader = loader;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public GridLayoutManager getGridLayoutManager() {
        return mLayoutManager;
    }

    public EmptyPlaceholderView getEmptyView() {
        return mEmptyView;
    }

    public List<T> getData() {
        return mData;
    }

    public void setRefreshTag(String tag) {
        mRefreshTag = tag;
    }

    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    public void clearData() {
        mData.clear();
        // Page 0 with no more pages, so loadMore stays idle until the next forceRefresh succeeds.
        mPage = 0;
        mHasMore = false;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void forceRefresh() {
        // Skips the loading and has-more guards, so it can start while another load is still
        // pending.
        load(1);
    }

    public void loadMore() {
        if (mHasMore && !mLoading && isEnabled()) {
            load(mPage + 1);
        }
    }

    private void load(int page) {
        // Without a loader nothing happens and mLoading stays false.
        if (mLoader == null) {
            return;
        }
        Logger.d(TAG, "%s load page %d", mRefreshTag, page);
        mLoading = true;
        mEmptyView.hide();
        mLoader.onLoad(page);
    }

    /**
     * 第 page 页的数据已放入 getData()
     */
    public void onLoaded(int page, boolean hasMore) {
        mLoading = false;
        // Recorded only on success, so after a failure loadMore asks for the same next page again.
        mPage = page;
        mHasMore = hasMore;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        // The placeholder appears only when there are no rows at all; rows from earlier pages keep
        // it hidden.
        if (mData.isEmpty()) {
            mEmptyView.show(getContext().getString(qsbk.app.core.R.string.core_list_empty));
        }
    }

    public void onLoadFailed(int page, String msg) {
        mLoading = false;
        // Earlier rows stay visible on failure; only an empty list shows the failure text.
        if (mData.isEmpty()) {
            mEmptyView.show(getContext().getString(qsbk.app.core.R.string.core_list_load_failed));
        }
    }
}
