/*
 * Widget presenter whose one action, doMenuWidget, does nothing; the page still builds it and
 * detaches it with the others.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The room's widgets the anchor can place.
 */
public class LiveWidgetPresenter extends LivePresenter {

    public LiveWidgetPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Opens nothing: the room has no widget menu.
     */
    public void doMenuWidget() {
    }
}
