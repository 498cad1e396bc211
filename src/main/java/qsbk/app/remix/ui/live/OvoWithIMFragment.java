package qsbk.app.remix.ui.live;

import qsbk.app.ovo.OvoListFragment;

/**
 * 首页标签中的 1v1 交友页。
 */
public class OvoWithIMFragment extends OvoListFragment {
}
