package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The anchor's family support in the room.
 */
public class LiveFamilyPresenter extends LivePresenter {

    public LiveFamilyPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Family support is a later issue; nothing is loaded yet.
     */
    public void loadFamilySupport() {
    }
}
