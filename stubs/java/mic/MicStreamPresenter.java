package mic;

import qsbk.app.stream.StreamPresenter;

/**
 * Stand-in for the real-time mic connection (camera, microphone and the RTC SDK are devices here):
 * it keeps whether a connection is set up and open, and with whom.
 */
public class MicStreamPresenter extends StreamPresenter {

    private boolean mMicInited;
    private boolean mMicConnecting;
    private int mMicType;
    private String mOtherId;

    public void initMicConnect() {
        mMicInited = true;
    }

    public void openMicConnect(int type, String otherId, String level, String sex) {
        if (!mMicInited) {
            return;
        }
        mMicType = type;
        mOtherId = otherId;
        mMicConnecting = true;
    }

    public void closeMicConnect() {
        mMicConnecting = false;
        mMicInited = false;
        mOtherId = null;
    }

    public boolean isMicConnecting() {
        return mMicConnecting;
    }

    public int getMicType() {
        return mMicType;
    }

    public String getOtherId() {
        return mOtherId;
    }
}
