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
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mPushing;
    protected boolean mCameraEnabled;
    protected boolean mFrontCamera = true;
    protected boolean mHighQuality;
    protected String mPushUrl;
    protected String mStreamId;

    public TrtcLivePushStreamPresenter(LivePushContract contract) {
        mContract = contract;
    }

    @Override
    public void init(android.view.View videoView, push.StreamEventListener listener) {
        super.init(videoView, listener);
        mHighQuality = mContract.isHighQuality();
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
     * Enters the room of mStreamId and pushes to mPushUrl.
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
        mPushUrl = url;
        mStreamId = streamId;
        enterRoom();
    }

    @Override
    public void stopPush(boolean all) {
        mPushing = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void updateVideoEncodeParam() {
        mHighQuality = mContract.isHighQuality();
    }

    @Override
    public boolean isCameraEnabled() {
        return mCameraEnabled;
    }

    @Override
    public void closeCamera() {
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
        mFrontCamera = !mFrontCamera;
    }
}
