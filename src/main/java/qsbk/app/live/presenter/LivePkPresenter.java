/*
 * Holds the PK punishment flag and plays PK effect messages on a view found at construction.
 * filterMessage hands each LivePkEffectMessage to that view and consumes it, so the page never
 * lists it. detachActivity releases the view's resources before the base class drops the activity.
 * isInPk and pkInPunish always return false, and closePk only clears the punishment flag.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.live.R;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.widget.vap.PkVapAnimView;
import qsbk.app.stream.model.LiveMessage;

/**
 * The anchor's PK state: whether the punishment was escaped, and the PK effects; this build starts no PK.
 */
public class LivePkPresenter extends LivePresenter {
    /**
     * Changed only by setPkPunishResult and closePk; false until either is called.
     */
    private boolean mPunishResult;

    private final PkVapAnimView mPkVapAnimView;

    public LivePkPresenter(FragmentActivity activity) {
        super(activity);
        // Null when the layout has no such view; filterMessage and detachActivity both check for
        // that.
        mPkVapAnimView = findViewById(R.id.pk_vap_anim_view);
    }

    /**
     * PK effects (p 134) play one after another over the room.
     */
    @Override
    public boolean filterMessage(LiveMessage message) {
        // Without the view, effect messages are not consumed and fall through to the next
        // presenter.
        if (message instanceof LivePkEffectMessage && mPkVapAnimView != null) {
            mPkVapAnimView.startPlay((LivePkEffectMessage) message);
            return true;
        }
        return false;
    }

    @Override
    public void detachActivity() {
        if (mPkVapAnimView != null) {
            mPkVapAnimView.releaseResource();
        }
        super.detachActivity();
    }

    public boolean isInPk() {
        return false;
    }

    public boolean pkInPunish() {
        return false;
    }

    public boolean getPkPunishResult() {
        return mPunishResult;
    }

    public void setPkPunishResult(boolean result) {
        mPunishResult = result;
    }

    public void closePk() {
        mPunishResult = false;
    }

    /**
     * Ends the mic link of the PK, which ends the PK.
     */
    public void closeMicConnect() {
        closePk();
    }

    /**
     * Opens nothing: the room has no list of anchors to challenge.
     */
    public void showPkListDialog(long anchorId) {
    }
}
