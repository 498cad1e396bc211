/*
 * Shared setup for the call screens. onCreate attaches the activity to OvoHelper, and initView
 * builds the OvoMicPresenter, binds a new MicStreamPresenter to it and resets its video view.
 * onDestroy detaches the presenter. Subclasses that extend initView call super first, so
 * mMicPresenter exists before their own code uses it.
 */
package qsbk.app.ovo;

import android.os.Bundle;

import mic.MicStreamPresenter;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the one-to-one call screens; registers itself with OvoHelper while it lives. The call's
 * two video windows are run by an OvoMicPresenter over the mic stream.
 */
public abstract class OvoBaseActivity extends BaseActivity {

    protected OvoMicPresenter mMicPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.live_ovo_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OvoHelper.attachActivity(this);
    }

    @Override
    public void initView() {
        super.initView();
        mMicPresenter = new OvoMicPresenter(this);
        mMicPresenter.bindStreamPresenter(new MicStreamPresenter());
        mMicPresenter.resetVideoView();
    }

    @Override
    protected void onDestroy() {
        if (mMicPresenter != null) {
            mMicPresenter.detachActivity();
        }
        super.onDestroy();
    }
}
