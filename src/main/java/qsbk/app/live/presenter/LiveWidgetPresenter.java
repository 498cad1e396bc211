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
     * The widget menu is a later issue; nothing opens yet.
     */
    public void doMenuWidget() {
    }
}
