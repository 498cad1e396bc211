/*
 * Singleton that turns a push JSON string into a full-width banner pinned to the top through its
 * own OverlayWindow. Each call builds a new TextView, so a newer message replaces the banner
 * already shown instead of stacking. Tapping the banner dismisses it.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import app.common.Logger;

/**
 * Floating new-message banner at the top of the screen, shown for pushes that arrive while the
 * app is in front.
 */
public class MessageOverlayWindowManager {

    private static final String TAG = "MessageOverlay";

    private static volatile MessageOverlayWindowManager sInstance;

    private final OverlayWindow mWindow = new OverlayWindow();

    public static MessageOverlayWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageOverlayWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageOverlayWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shows the push's "message" text; a push without one, or not JSON, shows nothing.
     */
    public void showNewMessageWindow(Context context, String json) {
        String message = null;
        try {
            // optString returns an empty string when the key is missing, so that case ends at the
            // isEmpty check below.
            message = new JSONObject(json).optString("message");
        } catch (Exception e) {
            // A parsing failure is only logged; message stays null and the method returns without
            // showing anything.
            Logger.e(TAG, "showNewMessageWindow: not json", e);
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(message);
        view.setOnClickListener(v -> dismiss());
        mWindow.show(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
