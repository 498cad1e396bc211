/*
 * Manages the two video windows of a one-to-one mic call: a full-screen container and a small,
 * draggable, rounded preview window. Which container is the small window is decided by elevation,
 * and isLocalVideoViewInPreviewWindow reads it back. resetVideoView finds the views lazily and
 * restores the default layout. setupRemoteVideo swaps the remote SurfaceView into the local slot,
 * and onSwitchVideoView swaps the two windows' layout params, elevations, touch listeners and
 * corners. A StreamPresenter that is a MicStreamPresenter must be bound with bindStreamPresenter
 * before any mic call, reset or close.
 */
package qsbk.app.ovo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;

import app.common.Logger;
import app.common.ScreenUtils;
import app.common.ViewOutlineUtils;

import mic.MicStreamPresenter;

import qsbk.app.core.mvp.BasePresenter;
import qsbk.app.stream.StreamPresenter;

import app.stats.StatFacade;

public class OvoMicPresenter extends BasePresenter implements View.OnTouchListener {
    private static final String TAG = "OvoMicPresenter";
    private int mScreenWidth, mScreenHeight;
    private int mSmallVideoWidth, mSmallVideoHeight;
    private int mCornerRadius;
    /**
     * Raw screen coordinates of the last touch point used as the drag reference; dragVideoView
     * moves it only on an axis that was not clamped.
     */
    private int mTouchStartX, mTouchStartY;
    private FrameLayout mTextureViewContainer;
    private FrameLayout mPreviewContainer;
    private View mTextureView;
    private View mTextureViewPreview;
    private View mBackgroundIv;
    /**
     * Chooses which texture view counts as local in setupRemoteVideo: the preview texture for the
     * anchor activity, the main texture otherwise.
     */
    private boolean isAnchor;
    private OvoBaseActivity mActivity;
    /**
     * Non-null only while a remote SurfaceView has taken the local view's slot; resetVideoView
     * swaps them back and clears both fields.
     */
    private View mRemoteVideoView;
    private View mLocalVideoView;

    public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap swaps the two windows only during a mic connection.
            if (isMicConnecting()) {
                onSwitchVideoView();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    private GestureDetectorCompat mGestureDetector;


    public OvoMicPresenter(FragmentActivity activity) {
        super(activity);
        mActivity = (OvoBaseActivity) activity;
        mScreenWidth = ScreenUtils.getScreenWidth();
        mScreenHeight = ScreenUtils.getScreenExactHeight();
        mSmallVideoWidth = ScreenUtils.dp2Px(100);
        mSmallVideoHeight = ScreenUtils.dp2Px(150);
        mCornerRadius = ScreenUtils.dp2Px(5);
        isAnchor = mActivity instanceof OvoAnchorActivity;
        mGestureDetector = new GestureDetectorCompat(mActivity, new SingleTapListener());
    }

    private void ensureSmallWindowLocation() {
        Logger.d(TAG, "ensureSmallWindowLocation");
        // A width of zero means the preview has not been laid out yet, so its margins are left
        // alone.
        if (mPreviewContainer != null && mPreviewContainer.getWidth() > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
            lp.rightMargin = ScreenUtils.getDimen(R.dimen.live_ovo_preview_right);
            lp.topMargin = ScreenUtils.getStatusBarHeight() + ScreenUtils.getDimen(R.dimen.live_ovo_preview_top);
            mPreviewContainer.setLayoutParams(lp);
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
        }
    }

    private boolean isLocalVideoViewInPreviewWindow(){
        // Below Lollipop elevation is unavailable and the layout is never swapped, so the preview
        // always counts as the small window; otherwise the preview is small while its elevation is
        // at least the texture container's.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mPreviewContainer.getElevation() >= mTextureViewContainer.getElevation();
    }

    public StreamPresenter mStreamPresenter;

    public void bindStreamPresenter(StreamPresenter streamPresenter) {
        mStreamPresenter = streamPresenter;
    }

    public void closeMicConnect() {
        Logger.d(TAG, "closeMicConnect");
        // Needs a bound MicStreamPresenter; the cast in getMicStreamPresenter fails for any other
        // StreamPresenter type.
        getMicStreamPresenter().closeMicConnect();
        resetVideoView();
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setTranslationX(0);
            mTextureViewContainer.setTranslationY(0);
            mTextureViewContainer.setVisibility(View.GONE);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
            mPreviewContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void detachActivity() {
        super.detachActivity();
        closeMicConnect();
    }

    public void doMicConnect(String otherId, int level, int sex) {
        StatFacade.onEvent("1v1_doMicConnect", otherId, level, sex);
        initMicConnect();
        getMicStreamPresenter().openMicConnect(3, otherId, String.valueOf(level), String.valueOf(sex));
        // Pins the small window back to its default top-right margins and clears any drag offset.
        ensureSmallWindowLocation();
    }


    public void ensureShowSmallWindow() {
        // Restores the default arrangement when no remote video is attached but the windows are
        // left swapped.
        if (mRemoteVideoView == null && !isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }

    /**
     * 用第二个视图替换第一个视图在父容器中的位置.
     *
     * @param view       相互替换对象1
     * @param replacement 相互替换对象2
     */
    public void exchangeVideoView(View view, View replacement) {
        // Does nothing if the replacement is already attached somewhere or if the view has no
        // parent, so a repeated call is harmless.
        if (replacement.getParent() != null) {
            return;
        }
        ViewGroup viewContainer = (ViewGroup) view.getParent();
        if (viewContainer == null) {
            return;
        }
        int index = viewContainer.indexOfChild(view);

        viewContainer.removeView(view);

        // The replacement takes over the view's layout params, id and child index, so it fills
        // exactly the same slot.
        replacement.setLayoutParams(view.getLayoutParams());
        replacement.setId(view.getId());

        viewContainer.addView(replacement, index);
    }

    public MicStreamPresenter getMicStreamPresenter() {
        return (MicStreamPresenter) mStreamPresenter;
    }

    public void initMicConnect() {
        getMicStreamPresenter().initMicConnect();
    }

    public boolean isMicConnecting() {
        return getMicStreamPresenter().isMicConnecting();
    }


    @SuppressLint("ClickableViewAccessibility")
    public void onSwitchVideoView() {
        // Swapping relies on elevation, so it is skipped entirely below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        final boolean wasLocalViewInPreview = isLocalVideoViewInPreviewWindow();
        Logger.d(TAG, "onSwitchVideoView " + wasLocalViewInPreview);
        final FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
        final FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
        // Exchanging the layout params moves each container into the other's size and position.
        mTextureViewContainer.setLayoutParams(previewParams);
        mPreviewContainer.setLayoutParams(textureParams);

        mTextureViewContainer.setTranslationX(0);
        mTextureViewContainer.setTranslationY(0);
        mPreviewContainer.setTranslationX(0);
        mPreviewContainer.setTranslationY(0);

        // If the preview was the small window, the texture container now sits on top at elevation
        // 1, and afterwards the elevation check reports false; otherwise all elevations drop to 0,
        // so the check reports true again.
        mBackgroundIv.setElevation(wasLocalViewInPreview ? -2f : 0);
        mTextureViewContainer.setElevation(wasLocalViewInPreview ? 1 : 0);
        mPreviewContainer.setElevation(wasLocalViewInPreview ? -1 : 0);

        // Only the container that is now the small window gets the drag and tap listener and the
        // rounded corners.
        mTextureViewContainer.setOnTouchListener(wasLocalViewInPreview ? this : null);
        mPreviewContainer.setOnTouchListener(!wasLocalViewInPreview ? this : null);

        ViewOutlineUtils.setCornerAfterLollipop(mTextureViewContainer, wasLocalViewInPreview ? mCornerRadius : 0);
        ViewOutlineUtils.setCornerAfterLollipop(mPreviewContainer, !wasLocalViewInPreview ? mCornerRadius : 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragVideoView(event);
                break;
        }
        mGestureDetector.onTouchEvent(event);
        // The event is always consumed so the window keeps receiving move events for dragging and
        // taps for the gesture detector.
        return true;
    }

    private void dragVideoView(MotionEvent event) {
        View targetView = isLocalVideoViewInPreviewWindow() ? mPreviewContainer : mTextureViewContainer;
        // The new left and top edges are the view's current position plus how far the finger moved
        // since the reference point.
        float x = (int) event.getRawX() + targetView.getX() - mTouchStartX;
        float y = (int) event.getRawY() + targetView.getY() - mTouchStartY;
        // Each coordinate is clamped so the window stays on screen. Example: screen width 1080,
        // small width 300, view x 700, reference 500, raw x 600 gives 800, which is clamped to 780
        // and leaves the reference unchanged.
        if (x < 0) {
            x = 0;
        } else if (x > mScreenWidth - mSmallVideoWidth) {
            x = mScreenWidth - mSmallVideoWidth;
        } else {
            mTouchStartX = (int) event.getRawX();
        }
        if (y < 0) {
            y = 0;
        } else if (y > mScreenHeight - mSmallVideoHeight) {
            y = mScreenHeight - mSmallVideoHeight;
        } else {
            mTouchStartY = (int) event.getRawY();
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
        // Positioning uses right and top margins, so the right margin is the screen width minus
        // the left edge minus the small width; for x 780 that is 0.
        layoutParams.rightMargin = (int) (mScreenWidth - x - mSmallVideoWidth);
        layoutParams.topMargin = (int) y;
        targetView.setLayoutParams(layoutParams);
        Logger.d(TAG, "dragVideoView target " + x + "," + y);
    }

    /**
     * 重置为全屏显示的Ttv(Preview),全屏模式
     */
    public void resetVideoView() {
        Logger.d(TAG, "resetVideoView");
        if (mBackgroundIv == null) {
            // The views are looked up only on the first call; later calls only clear leftover
            // translations.
            mBackgroundIv = findViewById(R.id.live_ovo_aty_full_screen_background);
        }

        if (mTextureViewContainer == null) {
            mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
            mTextureView = findViewById(R.id.live_ovo_aty_ttv);
        } else {
            mTextureViewContainer.setTranslationX(0);
            mTextureViewContainer.setTranslationY(0);
        }

        if (mPreviewContainer == null) {
            mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
            mTextureViewPreview = findViewById(R.id.live_ovo_aty_ttv_preview);
            // The preview starts out as the small window, so it receives the drag and tap
            // listener.
            mPreviewContainer.setOnTouchListener(this);
        } else {
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
        }
        if (mRemoteVideoView != null) {
            // Puts the local view back into the slot the remote SurfaceView borrowed.
            exchangeVideoView(mRemoteVideoView, mLocalVideoView);
            mRemoteVideoView = null;
            mLocalVideoView = null;
        }
        if (!isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
        // Needs a bound StreamPresenter, otherwise this line throws.
        mStreamPresenter.mRemoteCameraOpen = false;
    }


    public void setupRemoteVideo(SurfaceView remoteView) {
        View local = isAnchor ? mTextureViewPreview : mTextureView;
        mLocalVideoView = local;
        mRemoteVideoView = remoteView;
        // The remote SurfaceView takes the local view's slot; the local view is kept in
        // mLocalVideoView so resetVideoView can swap it back.
        exchangeVideoView(local, remoteView);
        if (!isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }
}
