/*
 * Holds the owning activity and a main-looper Handler: subclasses post work through the Handler
 * and reach views through the activity. Call detachActivity when the screen goes away. It drops
 * every pending post and nulls both activity references, after which getActivity returns null and
 * findViewById returns null.
 */
package qsbk.app.core.mvp;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * A part of a screen's logic bound to its activity until detachActivity.
 */
public abstract class BasePresenter {
    protected FragmentActivity mParentActivity;
    protected BaseActivity mBaseActivity;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BasePresenter(FragmentActivity activity) {
        mParentActivity = activity;
        // mBaseActivity is set only when the activity is a BaseActivity; otherwise it stays null
        // while mParentActivity is set.
        if (activity instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) activity;
        }
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }

    public <T extends View> T findViewById(int id) {
        return mParentActivity != null ? mParentActivity.findViewById(id) : null;
    }

    /**
     * Runs r on the next turn of the main looper, with no delay.
     */
    public void postDelayed(Runnable r) {
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void removeDelayed(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public void detachActivity() {
        // Removes every queued runnable and message of this Handler, including ones posted with
        // postDelayed, before the references are cleared.
        mHandler.removeCallbacksAndMessages(null);
        mParentActivity = null;
        mBaseActivity = null;
    }
}
