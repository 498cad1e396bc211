/*
 * Keeps no mic-link state: the constructor only ties the presenter to the room activity, the
 * channel setter and close confirm do nothing, and isMicConnecting always returns false.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The anchor's mic link with a viewer, on the channel of the push stream; this build opens no mic link.
 */
public class LiveMicPresenter extends LivePresenter {

    public LiveMicPresenter(FragmentActivity activity) {
        super(activity);
    }

    public void setMicChannel(String channel) {
    }

    public boolean isMicConnecting() {
        return false;
    }

    /**
     * Closes the mic link once the anchor has confirmed.
     */
    public void doMicCloseConfirm() {
    }
}
