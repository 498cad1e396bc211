/*
 * Process-wide singleton that keeps one live room and its video size, and shows a label with the
 * host's name through its own OverlayWindow. show(live, ...) swaps the room, dropping the old
 * window when the room object differs, then calls show(). hide() keeps the view attached but
 * invisible. dismiss() removes the view and forgets the room.
 */
package qsbk.app.remix.ui.widget.overlay;

import android.view.Gravity;
import android.widget.TextView;

import qsbk.app.core.model.CommonVideo;

import app.common.AppRuntime;
import app.common.ScreenUtils;

/**
 * Small floating window for the live room the viewer left with its overlay flag. The room is kept
 * while the window is hidden, so show() can bring it back; dismiss() forgets it.
 */
public class LiveOverlayWindowManager {

    /**
     * Double-checked lazy init; volatile keeps other threads from seeing a half-built instance.
     */
    private static volatile LiveOverlayWindowManager sInstance;

    private final OverlayWindow mWindow = new OverlayWindow();
    private CommonVideo mLive;
    private int mVideoWidth;
    private int mVideoHeight;
    private TextView mView;

    public static LiveOverlayWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (LiveOverlayWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new LiveOverlayWindowManager();
                }
            }
        }
        return sInstance;
    }

    public void show(CommonVideo live, String serverIp, int videoWidth, int videoHeight) {
        // Compared by reference, so an equal but distinct CommonVideo still rebuilds the view.
        if (live != mLive) {
            mWindow.dismiss();
            mView = null;
        }
        mLive = live;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        show();
    }

    /**
     * Shows the kept room again; does nothing when no room is kept.
     */
    public void show() {
        if (mLive == null) {
            return;
        }
        if (mView == null) {
            mView = new TextView(AppRuntime.getInstance().getAppContext());
            mView.setText(mLive.author != null ? mLive.author.name : null);
        }
        // A third of the screen wide, in the video's aspect ratio (9:16 when unknown).
        int width = ScreenUtils.getScreenExactWidth() / 3;
        // For example, a screen 1080 px wide gives width 360; a 720x1280 video gives 360*1280/720
        // = 640, and an unknown size gives 360*16/9 = 640.
        int height = mVideoWidth > 0 && mVideoHeight > 0 ? width * mVideoHeight / mVideoWidth : width * 16 / 9;
        mWindow.show(mView, width, height, Gravity.TOP | Gravity.END);
    }

    public void hide() {
        mWindow.hide();
    }

    public void dismiss() {
        mWindow.dismiss();
        mView = null;
        mLive = null;
    }
}
