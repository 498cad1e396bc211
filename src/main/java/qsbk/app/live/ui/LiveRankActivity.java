/*
 * Rank page that hosts one LiveRankFragment and passes the intent's type string to it unchanged as
 * the fragment's "type" argument, null included.
 */
package qsbk.app.live.ui;

import android.os.Bundle;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveRankFragment;

/**
 * 榜单页：extras type 为 live（主播榜）或 charm（魅力榜）。
 */
public class LiveRankActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_rank;
    }

    @Override
    public void initView() {
        LiveRankFragment fragment = new LiveRankFragment();
        Bundle args = new Bundle();
        args.putString("type", getIntent().getStringExtra("type"));
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so it is in place when initView returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.live_rank_container, fragment).commitNow();
    }
}
