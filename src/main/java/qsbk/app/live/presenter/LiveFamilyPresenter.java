/*
 * A presenter bound to the room activity through LivePresenter; it holds no state and loads no
 * data.
 */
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
     * Loads nothing: the room shows no family support.
     */
    public void loadFamilySupport() {
    }
}
