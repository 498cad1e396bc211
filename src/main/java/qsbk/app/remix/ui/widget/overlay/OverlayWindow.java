/*
 * Wraps WindowManager for at most one overlay view per instance. show() attaches a view or reuses
 * the current one, hide() only changes visibility, and dismiss() detaches the view and resets the
 * state. Each manager class owns its own instance, so their windows don't replace each other.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import app.common.AppRuntime;
import app.common.Logger;

/**
 * One view floating over other apps. Adding it needs the overlay permission; without it nothing
 * is shown.
 */
class OverlayWindow {

    private static final String TAG = "OverlayWindow";

    private View mView;
    /**
     * The window manager the view was added to, so it is removed from the same one.
     */
    private WindowManager mWindowManager;

    /**
     * Adds the view (replacing a different one) and makes it visible. Returns false when the
     * overlay permission is missing.
     */
    boolean show(View view, int width, int height, int gravity) {
        Context context = AppRuntime.getInstance().getAppContext();
        if (!Settings.canDrawOverlays(context)) {
            Logger.d(TAG, "show: no overlay permission");
            return false;
        }
        // A different view is attached as a new window with the given size and gravity; the same
        // view is only made visible again, and new size or gravity arguments are then ignored.
        if (mView != view) {
            dismiss();
            // Not focusable, so key input and focus stay with the window below; translucent so the
            // view can have transparency.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = gravity;
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(view, params);
            mView = view;
        }
        mView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Keeps the view in the window but invisible.
     */
    void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    void dismiss() {
        if (mView != null) {
            try {
                // mWindowManager is set together with mView, so it is non-null here.
                mWindowManager.removeView(mView);
            } catch (IllegalArgumentException e) {
                // The window is already gone.
                Logger.e(TAG, "dismiss", e);
            }
            // Cleared even when removal failed, so the next show() adds a fresh window.
            mView = null;
            mWindowManager = null;
        }
    }
}
