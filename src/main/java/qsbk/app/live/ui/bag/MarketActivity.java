/*
 * Opens the market screen from any activity. The base activity inflates the shared blank layout
 * from getLayoutId, and initView only sets the market title.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * The room's market.
 */
public class MarketActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MarketActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView() {
        setTitle(R.string.live_market);
    }
}
