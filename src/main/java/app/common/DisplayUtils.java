/*
 * Reads an activity's display metrics into a fresh DisplayMetrics on each call and returns their
 * height or width.
 */
package app.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the area an activity's window gets on the display, in pixels.
 */
public class DisplayUtils {

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // A null activity throws NullPointerException here.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
