// Stand-in for the live player SDK (not served here): it decodes nothing; playing a url reports
// buffering, then the connect and the stream's video size, as a player does once the stream runs.
package qsbk.app.stream.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import qsbk.app.stream.StreamPresenter;

public class LivePlayStreamPresenter extends StreamPresenter {
    private static final int VIDEO_WIDTH = 720;
    private static final int VIDEO_HEIGHT = 1280;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUrl;

    public void play(String url) {
        mUrl = url;
        if (mListener == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            mHandler.post(mListener::onError);
            return;
        }
        mHandler.post(mListener::onBuffering);
        mHandler.post(mListener::onConnect);
    }

    public boolean isPlaying() {
        return mUrl != null;
    }

    public void stop() {
        mUrl = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public int getVideoWidth() {
        return VIDEO_WIDTH;
    }

    public int getVideoHeight() {
        return VIDEO_HEIGHT;
    }
}
