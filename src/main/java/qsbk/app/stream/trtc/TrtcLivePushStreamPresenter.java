/*
 * Implements the push and camera contracts on top of TrtcStreamPresenter. The engine work goes
 * through two hooks. openCamera() runs in init and sets the camera flag; enterRoom() runs in
 * startPush. As shown, openCamera() returns false and enterRoom() logs and posts onError. Every
 * listener callback is posted to one main-thread handler. stopPush clears the pushing flag and
 * drops any callbacks still queued there.
 */
package qsbk.app.stream.trtc;

import android.os.Handler;
import android.os.Looper;

import app.common.Logger;
import push.CameraStreamPresenter;
import push.LivePushContract;
import push.PushStreamPresenter;

/**
 * The anchor's camera and push on the TRTC engine. This build carries no TRTC engine: the camera
 * does not open and a push reports an error to the listener.
 */
public class TrtcLivePushStreamPresenter extends TrtcStreamPresenter implements PushStreamPresenter, CameraStreamPresenter {
    private static final String TAG = "TrtcLivePush";

    protected final LivePushContract mContract;
    /**
     * Built on the main looper, so listener callbacks run on the UI thread whatever thread started
     * the push.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only a subclass hook sets this true here; stopPush resets it.
     */
    protected boolean mPushing;
    protected boolean mCameraEnabled;

    public TrtcLivePushStreamPresenter(LivePushContract contract) {
        mContract = contract;
    }

    @Override
    public void init(android.view.View videoView, push.StreamEventListener listener) {
        super.init(videoView, listener);
        // The camera flag is set once per init from the hook's result; closeCamera can clear it
        // later.
        mCameraEnabled = openCamera();
    }

    /**
     * @return whether the camera preview runs
     */
    protected boolean openCamera() {
        Logger.w(TAG, "no TRTC engine, camera not opened");
        return false;
    }

    /**
     * Enters the stream's room and pushes to its url.
     */
    protected void enterRoom() {
        Logger.w(TAG, "no TRTC engine, push failed");
        if (mListener != null) {
            mHandler.post(mListener::onError);
        }
    }

    @Override
    public boolean isPushing() {
        return mPushing;
    }

    @Override
    public void startPush(String url, String streamId) {
        // url and streamId are not used here; the work is left to enterRoom().
        enterRoom();
    }

    @Override
    public void stopPush(boolean all) {
        mPushing = false;
        // The null token removes every pending callback and message on this handler, so a queued
        // onError, onEnterRoom or onConnect is dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void updateVideoEncodeParam() {
    }

    @Override
    public boolean isCameraEnabled() {
        return mCameraEnabled;
    }

    @Override
    public void closeCamera() {
        // Only the flag changes; isCameraEnabled() stays false until init runs again.
        mCameraEnabled = false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCameraParamsChanged() {
    }

    @Override
    public void switchCamera() {
    }
}
