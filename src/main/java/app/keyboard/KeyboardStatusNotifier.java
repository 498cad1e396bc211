/*
 * The constructor registers the notifier on the decor view's tree observer, and it measures on
 * every global layout afterwards. Heights up to 200 px are reported as closed but are still passed
 * on.
 */
package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window: the part of the decor view below the visible frame is taken as
 * the keyboard, and the listener hears each change of that height.
 */
public class KeyboardStatusNotifier implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Below this the covered part is a navigation bar, not a keyboard (px) */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View mDecorView;
    private final KeyboardStatusListener mListener;
    private final Rect mVisibleRect = new Rect();
    /**
     * -1 can never be measured, so the first layout always reports.
     */
    private int mKeyboardHeight = -1;

    public KeyboardStatusNotifier(Activity activity, KeyboardStatusListener listener) {
        mDecorView = activity.getWindow().getDecorView();
        mListener = listener;
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        mDecorView.getWindowVisibleDisplayFrame(mVisibleRect);
        // For example, a decor view 2340 px tall with visible bottom 1500 gives 840, reported as
        // open; a bottom of 2214 gives 126, reported as closed.
        int keyboardHeight = Math.max(0, mDecorView.getHeight() - mVisibleRect.bottom);
        if (keyboardHeight == mKeyboardHeight) {
            return;
        }
        mKeyboardHeight = keyboardHeight;
        mListener.onSizeChanged(keyboardHeight > MIN_KEYBOARD_HEIGHT, keyboardHeight);
    }
}
