/*
 * Ovo list tab on top of OvoWithIMFragment with its own layout. It sets the rank view from two
 * checks, whether the user is an anchor and the app channel, on init and again on each visible
 * refresh; a click on the view opens the charm ranking.
 */
package qsbk.app.remix.ui.live;

import session.UserSession;

import qsbk.app.ovo.OvoHelper;
import qsbk.app.remix.R;

import app.common.AppInfo;
import util.StringUtils;

import tracker.ClickAgent;

public class OvoListTabFragment extends OvoWithIMFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ovo_list_tab;
    }

    @Override
    public void initView() {
        super.initView();
        updateRank();
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            updateRank();
        }
    }

    private void updateRank() {
        boolean hasRank = OvoHelper.isAnchor() && !StringUtils.equals(AppInfo.getChannel(), "dev", "remix");
        setGone(R.id.ovo_list_tab_frag_sdv_ovo_rank, hasRank);
        if (hasRank) {
            // The click listener is bound only when hasRank is true; a later false result does not
            // unbind it.
            bindClick(R.id.ovo_list_tab_frag_sdv_ovo_rank, v -> {
                ClickAgent.onClick(v);
                UserSession.get().toCharmRank(getActivity());
            });
        }
    }

    public static OvoListTabFragment newInstance() {
        return new OvoListTabFragment();
    }
}
