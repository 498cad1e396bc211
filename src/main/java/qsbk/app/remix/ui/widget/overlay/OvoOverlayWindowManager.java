/*
 * Singleton that shows a small calling label at the top end of the screen through its own
 * OverlayWindow. show() does nothing unless OvoHelper reports an attached call activity, and
 * dismiss() removes the label.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import qsbk.app.ovo.OvoHelper;
import qsbk.app.remix.R;

import app.common.AppRuntime;

/**
 * Floating reminder of an open one-to-one call screen while the app is in the background.
 */
public class OvoOverlayWindowManager {

    private static volatile OvoOverlayWindowManager sInstance;

    private final OverlayWindow mWindow = new OverlayWindow();

    public static OvoOverlayWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (OvoOverlayWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new OvoOverlayWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shows only while a call screen is open.
     */
    public void show() {
        if (!OvoHelper.hasAttachedActivity()) {
            return;
        }
        // A fresh view each time means a repeated show() removes and re-adds the window instead of
        // reusing the old one.
        TextView view = new TextView(AppRuntime.getInstance().getAppContext());
        view.setText(R.string.ovo_overlay_calling);
        mWindow.show(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
