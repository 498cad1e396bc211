/*
 * Touch-state presenter with no state of its own: isScrolling always returns false, so callers
 * never treat the room as being dragged.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The room's touch handling while a layer of the room is dragged aside. The rooms here have no
 * such drag, so the room never scrolls.
 */
public class LiveTouchPresenter extends LivePresenter {

    public LiveTouchPresenter(FragmentActivity activity) {
        super(activity);
    }

    public boolean isScrolling() {
        return false;
    }
}
