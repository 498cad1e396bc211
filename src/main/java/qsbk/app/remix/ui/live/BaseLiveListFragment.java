/*
 * Shared tab logic for live lists. initView wires the refresh list, the adapter and the autoplay
 * helper, and the refresh list then calls onLoad with a page number. Each response becomes adapter
 * items appended to the list the refresh view owns. Subclasses supply the endpoint and may
 * override tags, stat hooks and extra rows. A click on a live item records a stat, opens the room
 * and caches the current lives for switching. The autoplay helper is created in initView and has
 * to follow the fragment's resume, pause and view destruction.
 */
package qsbk.app.remix.ui.live;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.autoplay.AutoPlayHelper;
import app.autoplay.CenterAutoPlayHelper;
import http.HttpRequest;
import livecache.LiveCache;
import livestat.LiveStat;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.stream.widget.player.AutoPlayVideoView;
import session.UserSession;

/**
 * 直播列表页基类：按页（1 起）请求 getRequestUrl()，应答的 lives 数组为直播，has_more 表示还有下一页；
 * 每页解析后调 addExtraData()。两列网格，直播预览由 CenterAutoPlayHelper 自动播放。
 */
public abstract class BaseLiveListFragment extends BaseTabListFragment<NewestAdapter.Item> implements RefreshRecyclerView.Loader {

    public RecyclerView mRecyclerView;
    public NewestAdapter mAdapter;
    public List<NewestAdapter.Item> mData;
    /**
     * 正在加载或已加载的页，1 为第一页
     */
    public int mPage = 1;
    private AutoPlayHelper mAutoPlayHelper;

    @Override
    public void initView() {
        super.initView();
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        // mData is the refresh view's own list, so items added in onLoad are what the adapter
        // shows.
        mData = mRefreshRecyclerView.getData();
        mRefreshRecyclerView.setLoader(this);
        mRefreshRecyclerView.getEmptyView().setEmptyClickListener(this);
        // Built after mData is set, because the adapter is created over that list.
        buildAdapter();
        GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
        layoutManager.setSpanCount(2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-span rows fill both columns and all others take one, which gives two tiles
                // per row.
                return mAdapter.isFullSpan(position) ? 2 : 1;
            }
        });
        mRefreshRecyclerView.setAdapter(mAdapter);
        mAutoPlayHelper = new CenterAutoPlayHelper(R.id.live_video);
        mAutoPlayHelper.attachToRecyclerView(mRecyclerView);
    }

    public void buildAdapter() {
        mAdapter = new NewestAdapter(mData);
        mAdapter.setOnItemClickListener((item, view, position) -> {
            // Items flagged this way are opened as their Video; all others go to the item
            // overload, which does nothing here.
            if (item.isLiveTypeUncertainly()) {
                clickItem(item.getVideo(), view, position);
            } else {
                clickItem(item, view, position);
            }
        });
        mAdapter.setOnHorizontalListBindListener(this::statHorizontalListVisit);
    }

    @Override
    public void onLoad(int page) {
        // Recorded before the request so that the callback can tell a stale answer from the
        // current one.
        mPage = page;
        HttpRequest.get(getRequestUrl())
                .param("page", String.valueOf(page))
                .tag(getTabIndex())
                .lifecycle(this)
                .onSuccessCallback(response -> {
                    // Drops an answer for a page no longer wanted, e.g. page 2 still in flight
                    // when a refresh calls onLoad(1).
                    if (page != mPage) {
                        return;
                    }
                    List<Video> lives = BaseResponseExKt.getListResponse(response, "lives", new TypeToken<List<Video>>() {
                    });
                    // Page 1 replaces the whole list; later pages append to it.
                    if (page == 1) {
                        mData.clear();
                    }
                    for (Video live : lives) {
                        mData.add(NewestAdapter.wrapLive(live));
                    }
                    // Runs after this page's lives are appended, so any extra rows land after
                    // them.
                    addExtraData(response);
                    // has_more tells the refresh view whether to offer the next page.
                    mRefreshRecyclerView.onLoaded(page, response.getSimpleDataBoolean("has_more"));
                })
                .onFailed((code, msg) -> mRefreshRecyclerView.onLoadFailed(page, msg))
                .request();
    }

    public void clickItem(NewestAdapter.Item item, View view, int position) {
    }

    public void clickItem(Video video, View view, int position) {
        // 1-based, so the tile at position 0 is reported as 1.
        int statLivePosition = getStatLivePosition(position);
        String origin = getStatLiveOrigin(position);
        // The click stat and its extras are built before navigating, and toLive receives the same
        // extras.
        LiveStat.statLiveClick(origin, video, isVideoPlaying(view), statLivePosition);
        String extraJson = LiveStat.generateLiveClickExtraJson(origin, statLivePosition);
        UserSession.toLive(getActivity(), video, getTabIndex(), position, 1009, extraJson);
        List<CommonVideo> lives = NewestAdapter.filterLives(mData);
        // Every live item in mData, not only the clicked one, is handed to the cache together with
        // the endpoint.
        LiveCache.cacheLoadSwitchLives(lives, video, getRequestUrl());
    }

    public abstract String getRequestUrl();

    /**
     * Defaults to the class's simple name; it tags requests and is passed to toLive and the stat
     * origin.
     */
    public String getTabIndex() {
        return getClass().getSimpleName();
    }

    public String getStatLiveOrigin(int position) {
        return getTabIndex();
    }

    public int getStatLivePosition(int position) {
        return position + 1;
    }

    public boolean isVideoPlaying(View view) {
        // A null view, or a tile without an AutoPlayVideoView, counts as not playing.
        View videoView = view != null ? view.findViewById(R.id.live_video) : null;
        return videoView instanceof AutoPlayVideoView && ((AutoPlayVideoView) videoView).isPlaying();
    }

    /**
     * 每页应答解析出直播后调用，可向 mData 加入其他行
     */
    public void addExtraData(BaseResponse response) {
    }

    public void statHorizontalListVisit(NewestAdapter.Item item, RecyclerView childRecyclerView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        mAutoPlayHelper.onResume();
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, while the fragment's views are still active.
        mAutoPlayHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super.onDestroyView, while the RecyclerView it was attached to still
        // exists.
        mAutoPlayHelper.onDestroy();
        super.onDestroyView();
    }
}
