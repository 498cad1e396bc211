/*
 * Per-root lookup cache: getView finds a child by id on the first request and reuses it
 * afterwards, and clear drops all cached views.
 */
package qsbk.app.core.widget.viewhelper;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Finds a root view's children once and keeps them by id.
 */
public class ViewHelper {

    private final View mRoot;
    private final SparseArray<View> mViews = new SparseArray<>();

    private ViewHelper(View root) {
        mRoot = root;
    }

    public static ViewHelper of(View root) {
        return new ViewHelper(root);
    }

    public void clear() {
        mViews.clear();
    }

    public View getView(int id) {
        View view = mViews.get(id);
        // A missing id stores null, so that id is looked up again on every call.
        if (view == null) {
            view = mRoot.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }
}
