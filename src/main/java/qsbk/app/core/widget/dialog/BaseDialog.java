/*
 * Dialog that applies its subclass's layout, gravity and outside-tap rule in onCreate, then runs
 * initView and initData. It reports its own lifecycle: onStart drives it to resumed and onStop to
 * destroyed. A fresh registry replaces a destroyed one when the dialog is shown again.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * A dialog built from a layout: subclasses give the layout, look up views in initView, load in
 * initData, and may place it (gravity) and keep it on outside taps. It is a LifecycleOwner that is
 * destroyed when dismissed, so requests tied to it stop calling back.
 */
public abstract class BaseDialog extends Dialog implements LifecycleOwner {

    private LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public boolean cancelOutside() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(getGravity());
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(cancelOutside());
        // Moved to created before initView and initData, so any observers they register start from
        // that state.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mLifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            // A destroyed registry does not move back, so reshowing needs a new one; observers on
            // the old registry are not called again, and getLifecycle returns the new one.
            mLifecycle = new LifecycleRegistry(this);
        }
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }
}
