package player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the voice player (audio output is a device here): "plays" a path for the given
 * length on the main looper's clock and reports play, complete and stop to its callback.
 */
public class VoicePlayer {

    public interface Callback {
        default void onStop() {
        }

        default void onComplete() {
        }

        default void onPlay() {
        }

        default void onBuffering() {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    private String mPath;
    private final Runnable mCompleteRunnable = () -> {
        Callback callback = mCallback;
        mCallback = null;
        mPath = null;
        if (callback != null) {
            callback.onComplete();
        }
    };

    public void play(String path, long durationMillis, Callback callback) {
        stop();
        mPath = path;
        mCallback = callback;
        callback.onPlay();
        mHandler.postDelayed(mCompleteRunnable, durationMillis);
    }

    public void stop() {
        mHandler.removeCallbacks(mCompleteRunnable);
        Callback callback = mCallback;
        mCallback = null;
        mPath = null;
        if (callback != null) {
            callback.onStop();
        }
    }

    public boolean isPlaying() {
        return mPath != null;
    }
}
