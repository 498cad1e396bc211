/*
 * Abstract base that asks the subclass for its stream presenter on every onCreate and stores it in
 * a public field that subclass code then reads.
 */
package qsbk.app.stream;

import android.os.Bundle;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the screens that carry a live stream. The stream presenter is built before the layout,
 * so initView and initData can use it.
 */
public abstract class StreamActivity extends BaseActivity {

    public StreamPresenter mStreamPresenter;

    /**
     * Called before super.onCreate, so it can't rely on anything the base class sets up there.
     */
    public abstract StreamPresenter generateStreamPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mStreamPresenter = generateStreamPresenter();
        super.onCreate(savedInstanceState);
    }
}
