// Stand-in for the app's list video view: playback needs a device decoder, so this view keeps the path and
// the play state only (start/pause for videos, play/stop for live streams) and shows nothing itself.
package qsbk.app.stream.widget.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoPlayVideoView extends FrameLayout {

    private String mVideoPath;
    private boolean mPlaying;

    public AutoPlayVideoView(Context context) {
        super(context);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        if (!TextUtils.equals(mVideoPath, path)) {
            mPlaying = false;
        }
        mVideoPath = path;
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    /** A recorded video (resumed with start/pause); a live stream is played with play/stop. */
    public boolean isVideo() {
        return hasSetVideoPath() && !mVideoPath.startsWith("rtmp");
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void start() {
        mPlaying = hasSetVideoPath();
    }

    public void play() {
        mPlaying = hasSetVideoPath();
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }
}
