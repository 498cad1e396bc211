package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The anchor's PK state: in a PK, in its punishment, and whether the punishment was escaped.
 */
public class LivePkPresenter extends LivePresenter {
    private boolean mInPk;
    private boolean mInPunish;
    private boolean mPunishResult;

    public LivePkPresenter(FragmentActivity activity) {
        super(activity);
    }

    public boolean isInPk() {
        return mInPk;
    }

    public boolean pkInPunish() {
        return mInPk && mInPunish;
    }

    public boolean getPkPunishResult() {
        return mPunishResult;
    }

    public void setPkPunishResult(boolean result) {
        mPunishResult = result;
    }

    public void closePk() {
        mInPk = false;
        mInPunish = false;
        mPunishResult = false;
    }

    /**
     * Ends the mic link of the PK, which ends the PK.
     */
    public void closeMicConnect() {
        closePk();
    }

    /**
     * Opens the list of anchors to challenge; the PK list is a later issue and shows nothing yet.
     */
    public void showPkListDialog(long anchorId) {
    }
}
