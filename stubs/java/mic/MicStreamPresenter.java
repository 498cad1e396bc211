package mic;

import qsbk.app.stream.StreamPresenter;

/**
 * Stand-in for the real-time mic connection (camera, microphone and the RTC SDK are devices here):
 * it keeps whether a connection is set up and open.
 */
public class MicStreamPresenter extends StreamPresenter {

    private boolean mMicInited;
    private boolean mMicConnecting;

    public void initMicConnect() {
        mMicInited = true;
    }

    public void openMicConnect(int type, String otherId, String level, String sex) {
        if (!mMicInited) {
            return;
        }
        mMicConnecting = true;
    }

    public void closeMicConnect() {
        mMicConnecting = false;
        mMicInited = false;
    }

    public boolean isMicConnecting() {
        return mMicConnecting;
    }
}
