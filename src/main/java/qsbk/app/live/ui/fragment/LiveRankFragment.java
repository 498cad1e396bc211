/*
 * Configures the shared live list for the rank tab. The base fragment asks for the request URL,
 * tab key and title, and only the type query varies.
 */
package qsbk.app.live.ui.fragment;

import qsbk.app.remix.R;
import qsbk.app.remix.ui.live.BaseLiveListFragment;

/**
 * 榜单：按观看人数（type=live）或获赞数（type=charm）排的直播。
 */
public class LiveRankFragment extends BaseLiveListFragment {

    @Override
    public String getRequestUrl() {
        String type = getArguments() != null ? getArguments().getString("type") : null;
        // With no arguments or no type argument the query falls back to type=live, so a bare
        // fragment shows the viewer ranking.
        return "https://live.streamhost.example/v1/live/rank/list?type=" + (type != null ? type : "live");
    }

    @Override
    public String getTabIndex() {
        return "ranklist";
    }

    @Override
    public String getTitle() {
        return getString(R.string.live_rank);
    }
}
