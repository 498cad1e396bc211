/*
 * Shared base of the room presenters: it keeps the room activity cast to LiveBaseActivity, lets
 * the page offer each room message through filterMessage, and drops the activity on detach.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.mvp.BasePresenter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.stream.model.LiveMessage;

/**
 * A presenter of a live room page. It sees the room's messages before the page does.
 */
public abstract class LivePresenter extends BasePresenter {
    public LiveBaseActivity mActivity;

    public LivePresenter(FragmentActivity activity) {
        super(activity);
        // The cast throws ClassCastException for any activity that is not a LiveBaseActivity.
        mActivity = (LiveBaseActivity) activity;
    }

    /**
     * Whether the current user is the room's anchor.
     */
    public boolean isAnchor() {
        return mActivity != null && mActivity.isAnchor();
    }

    /**
     * @return true when the message is consumed here
     */
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // After detach, isAnchor returns false because mActivity is null.
        mActivity = null;
    }
}
