package qsbk.app.core.ext;

import android.view.View;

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
}
