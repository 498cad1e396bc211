package qsbk.app.remix.ui.live;

import android.view.View;

import livestat.LiveStat;

import livecache.LiveCache;

import java.util.List;

import session.UserSession;

import app.stats.StatServiceHelper;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.NewestAdapter;

/**
 * Newest list tab. It has no header or injected rows, so stat positions map directly from adapter
 * positions.
 */
public class NewLiveListFragment extends BaseLiveListFragment {

    @Override
    public void clickItem(Video video, View view, int position) {
        int statLivePosition = getStatLivePosition(position);
        String origin = getStatLiveOrigin(position);
        // The click stat and its extras are built before navigating, and toLive receives the same
        // extras.
        LiveStat.statLiveClick(origin, video, isVideoPlaying(view), statLivePosition);
        String extraJson = LiveStat.generateLiveClickExtraJson(origin, statLivePosition);
        UserSession.toLive(getActivity(), video, getTabIndex(), position, 1009, extraJson);
        List<CommonVideo> lives = NewestAdapter.filterLives(mData);
        LiveCache.cacheLoadSwitchLives(lives, video, getRequestUrl());
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            // Counted on each forced refresh while visible, not once per instance.
            StatServiceHelper.onEvent("mobile_new_page_visit");
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.grid_pager_live_new);
    }

    @Override
    public String getRequestUrl() {
        return "https://api.streamhost.example/v1/live/stream/newest_list";
    }

    @Override
    public String getTabIndex() {
        return "newlist";
    }

    @Override
    public String getStatLiveOrigin(int position) {
        return "最新页";
    }

    @Override
    public int getStatLivePosition(int position) {
        // Converts to 1-based, for example adapter position 0 is stat position 1.
        return position + 1;
    }
}
