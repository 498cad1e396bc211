/*
 * Click and selection hooks that only write debug log lines. Each hook does so only when logging
 * is on and the view or parent is not null. Touch events are taken and ignored.
 */
package tracker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.common.Logger;

/**
 * 点击埋点：记录被点击的控件。
 */
public class ClickAgent {

    private static final String TAG = "ClickAgent";

    public static void onClick(View view) {
        if (view != null && Logger.LOGGABLE) {
            Logger.d(TAG, "onClick: %s", view);
        }
    }

    /**
     * Left empty on purpose, so callers can forward every touch without cost.
     */
    public static void dispatchTouchEvent(MotionEvent event) {
    }

    public static void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null && Logger.LOGGABLE) {
            Logger.d(TAG, "onItemSelected: %s %d", parent, position);
        }
    }
}
