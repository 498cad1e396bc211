/*
 * Plain holder. init() must run before the protected view and listener fields are set. enableAudio
 * only records its flag, which starts true, and the remote camera flag starts false.
 */
package qsbk.app.stream;

import android.view.View;

import push.StreamEventListener;

/**
 * Holds the view the stream renders into, the event listener and the local audio switch.
 */
public class StreamPresenter {

    public boolean mLocalAudioOpen = true;
    public boolean mRemoteCameraOpen;
    protected View mVideoView;
    protected StreamEventListener mListener;

    public void init(View videoView, StreamEventListener listener) {
        mVideoView = videoView;
        mListener = listener;
    }

    public void enableAudio(boolean enable) {
        mLocalAudioOpen = enable;
    }
}
