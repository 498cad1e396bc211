package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The anchor's mic link with a viewer, on the channel of the push stream.
 */
public class LiveMicPresenter extends LivePresenter {
    private String mMicChannel;
    private boolean mMicConnecting;

    public LiveMicPresenter(FragmentActivity activity) {
        super(activity);
    }

    public void setMicChannel(String channel) {
        mMicChannel = channel;
    }

    public boolean isMicConnecting() {
        return mMicConnecting;
    }

    /**
     * Closes the mic link once the anchor has confirmed.
     */
    public void doMicCloseConfirm() {
        mMicConnecting = false;
    }
}
