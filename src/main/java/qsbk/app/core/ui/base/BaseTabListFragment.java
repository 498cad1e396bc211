/*
 * Fragment form of the tab list page: it tracks the session user id, reloads an empty list through
 * forceRefreshIfNeed, and scrolls to the top on tab taps. forceRefreshIfNeed clears the list when
 * the id recorded in initData has changed. It then reloads only when isVisibleToUser, inherited
 * from BaseFragment, holds and the list is empty. Unlike the activity it has no onResume override,
 * and a tap at the top or on an empty list calls forceRefresh directly.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tab.TabClickListener;

import session.UserSession;

import qsbk.app.core.R;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;

/**
 * 带有列表的tab fragment基类，用于统一各个tab的公共功能处理
 * 包括数据为空时自动刷新、点击刷新等
 */
public abstract class BaseTabListFragment<T> extends BaseFragment implements EmptyPlaceholderView.EmptyClickListener, TabClickListener {
    public RefreshRecyclerView<T> mRefreshRecyclerView;

    /**
     * User id seen at the last check; a change empties the list once before any reload.
     */
    private long mLastVisibleUserId;

    public void clearData() {
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.getAdapter() != null) {
            mRefreshRecyclerView.clearData();
        }
    }

    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            LinearLayoutManager layoutManager = getLayoutManager();
            // Snaps to item 0 before reloading so the fresh data is shown from the top.
            if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            mRefreshRecyclerView.setEnabled(true);
            mRefreshRecyclerView.forceRefresh();
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        if (mLastVisibleUserId != UserSession.getUserId()) {
            //登录状态变化，清除数据
            clearData();
            mLastVisibleUserId = UserSession.getUserId();
        }

        if (isVisibleToUser() && isNeedRefresh()) {
            // When checkUserLogin is false the load goes ahead; otherwise a true return from
            // showIfUserNotLogin, which puts the prompt in the empty view, skips the load and
            // pull-to-refresh is disabled below.
            boolean isLogged = !checkUserLogin() || !mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity());
            if (isLogged) {
                forceRefresh();
            } else {
                mRefreshRecyclerView.setEnabled(false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.core_base_fragment_base_tab_list;
    }

    public GridLayoutManager getLayoutManager() {
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getGridLayoutManager() : null;
    }

    @Override
    public void initData() {
        mLastVisibleUserId = UserSession.getUserId();
    }

    @Override
    public void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresh_recycler_view);
        mRefreshRecyclerView.setRefreshTag(this.getClass().getSimpleName());
    }

    /**
     * A null view counts as not needing a refresh, which also keeps forceRefreshIfNeed from using
     * a null mRefreshRecyclerView.
     */
    public boolean isNeedRefresh() {
        return mRefreshRecyclerView != null && mRefreshRecyclerView.isDataEmpty();
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    public void onTabClick() {
        LinearLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            // With data present and item 0 not fully visible, the tap scrolls to the top;
            // otherwise it reloads.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0 && !isNeedRefresh()) {
                //在第一项就不用动了
                RecyclerView recyclerView = mRefreshRecyclerView.getRecyclerView();
                if (recyclerView != null) {
                    int firstCompletelyPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int maxSmoothPosition = getMaxSmoothScrollPosition();
                    // At position 50 with the default limit 10, the list snaps to 10 and then
                    // animates back to 0, so the smooth scroll covers at most ten items.
                    if (firstCompletelyPos >= maxSmoothPosition) {
                        //如果超过最大平滑滚动位置，则先快速滚动到该位置
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(maxSmoothPosition);
                    }

                    //然后再滚动到第一项
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            } else {
                // Reloads whenever the list is at the top or empty, with no visibility or user-id
                // check, so tapping a tab already at the top refreshes its data.
                forceRefresh();
            }
        }
    }

    public boolean checkUserLogin() {
        //默认不需要登录，子页面重写来定义是否需要登录才能进
        return false;
    }

    /**
     * Overridable limit for the snap-then-animate scroll in onTabClick.
     */
    public int getMaxSmoothScrollPosition() {
        return 10;
    }

    public String getNotLoginText() {
        return "暂未登录";
    }
}
