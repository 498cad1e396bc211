/*
 * Configures BaseLiveListFragment for the newest-streams tab by supplying its request URL, tab
 * key, stat origin label and title. It sends a page-visit event on each refresh that runs while
 * the tab is visible.
 */
package qsbk.app.remix.ui.live;

import app.stats.StatServiceHelper;

import qsbk.app.remix.R;

public class NewLiveListFragment extends BaseLiveListFragment {

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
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
        // There is no header or inserted row here, so the stat position is just the 1-based
        // adapter position.
        return position + 1;
    }
}
