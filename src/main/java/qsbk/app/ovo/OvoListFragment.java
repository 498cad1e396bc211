/*
 * Fragment that only supplies its layout, fragment_ovo_list, to BaseFragment.
 */
package qsbk.app.ovo;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.ovo.R;

/**
 * 1v1 交友页。
 */
public class OvoListFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ovo_list;
    }
}
