/*
 * Wish-gift presenter whose two calls receive the room data and do nothing with it, so no label or
 * guide appears; it filters no messages, so each passes on to the next presenter.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.stream.model.LiveRoom;

/**
 * The room's wish gifts: the entrance label and the anchor's guide to make a wish.
 */
public class LiveWishGiftPresenter extends LivePresenter {

    public LiveWishGiftPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The room data carries no wish yet, so there is no label to show.
     */
    public void initWishEntranceLabelView(LiveRoom room) {
    }

    /**
     * The room data carries no wish yet, so there is no guide to show.
     */
    public void showAnchorMakeWishGiftGuide(LiveRoom room) {
    }
}
