package qsbk.app.ovo;

import android.os.Bundle;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the one-to-one call screens; registers itself with OvoHelper while it lives.
 */
public abstract class OvoBaseActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.live_ovo_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OvoHelper.attachActivity(this);
    }
}
