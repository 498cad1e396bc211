/*
 * Live list tab for followed hosts; it differs from the audio tab only in its endpoint, the
 * "followlist" tag, its title, and in answering true to checkUserLogin.
 */
package qsbk.app.remix.ui.live;

import qsbk.app.remix.R;

/**
 * 关注的主播正在直播的列表，需登录。
 */
public class LiveFollowFragment extends BaseLiveListFragment {

    @Override
    public String getRequestUrl() {
        return "https://api.streamhost.example/v1/live/stream/follow_list";
    }

    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    public boolean checkUserLogin() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.grid_pager_follow);
    }
}
