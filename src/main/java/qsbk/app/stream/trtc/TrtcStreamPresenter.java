/*
 * Adds a recycle callback to the stream presenter. The callback answers whether the TRTC engine
 * may be released when this presenter gives it up.
 */
package qsbk.app.stream.trtc;

import qsbk.app.stream.StreamPresenter;

/**
 * Stream presenter on the TRTC engine. The recycle callback decides whether the engine may be
 * released when this presenter lets go of it.
 */
public class TrtcStreamPresenter extends StreamPresenter {

    public interface RecycleTrtcCallback {
        boolean canRecycle();
    }

    /**
     * Null until setRecycleTrtcCallback is called; readers must allow for that.
     */
    protected RecycleTrtcCallback mRecycleTrtcCallback;

    public void setRecycleTrtcCallback(RecycleTrtcCallback callback) {
        mRecycleTrtcCallback = callback;
    }
}
