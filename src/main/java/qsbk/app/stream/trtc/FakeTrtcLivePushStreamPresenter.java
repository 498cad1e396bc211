/*
 * Overrides the two hooks of the TRTC push presenter. With them the camera reads as open, and a
 * push flags itself as pushing and reports success. No engine is touched; only the listener is
 * called.
 */
package qsbk.app.stream.trtc;

import push.LivePushContract;

/**
 * Push presenter of the test environment: the camera counts as open and a push enters the room
 * and connects at once, reported to the listener on the main thread.
 */
public class FakeTrtcLivePushStreamPresenter extends TrtcLivePushStreamPresenter {

    public FakeTrtcLivePushStreamPresenter(LivePushContract contract) {
        super(contract);
    }

    @Override
    protected boolean openCamera() {
        return true;
    }

    @Override
    protected void enterRoom() {
        mPushing = true;
        if (mListener != null) {
            // onEnterRoom is posted before onConnect on the same main-thread handler, so it always
            // runs first. stopPush removes both if they have not run yet.
            mHandler.post(mListener::onEnterRoom);
            mHandler.post(mListener::onConnect);
        }
    }
}
