/*
 * Static helpers for views: visibility setters that skip null and return the view for chaining, a
 * walk from a view to its FragmentActivity, and a delayed run tied to a lifecycle.
 */
package qsbk.app.core.ext;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * View visibility helpers that take null views.
 */
public class ViewExt {

    public static <T extends View> T extVisible(T view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static <T extends View> T extGone(T view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The FragmentActivity the view lives in, or null.
     */
    public static FragmentActivity getActivity(View view) {
        Context context = view != null ? view.getContext() : null;
        // Unwraps ContextWrapper layers through getBaseContext until a FragmentActivity appears; a
        // null view, a plain Activity or a context that is not a wrapper ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Runs block after delayMillis unless the owner has been destroyed by then.
     */
    public static void postDelayedSafely(View view, LifecycleOwner owner, long delayMillis, Function0<Unit> block) {
        view.postDelayed(() -> {
            // The state is checked when the delay ends, not at posting time, and any state other
            // than DESTROYED runs the block, even on a stopped page.
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                block.invoke();
            }
        }, delayMillis);
    }
}
