// Stand-in for the alpha-video (VAP) player view: it decodes no video (no MediaCodec/GL here). It takes
// the file, checks it can be read, and reports to its listener as the player does: config ready, start,
// one render per frame, complete, destroy; or failed when the file cannot be read.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.util.ScaleType;

public class AnimView extends FrameLayout {

    public static final int REPORT_ERROR_TYPE_FILE_ERROR = 10007;
    /** Frames reported per play. */
    static final int FRAMES = 3;
    static final long FRAME_MS = 40;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAnimListener mAnimListener;
    private IFetchResource mFetchResource;
    private OnResourceClickListener mResourceClickListener;
    private ScaleType mScaleType = ScaleType.FIT_XY;
    private boolean mRunning;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimListener(IAnimListener listener) {
        mAnimListener = listener;
    }

    public void setFetchResource(IFetchResource fetchResource) {
        mFetchResource = fetchResource;
    }

    public void setOnResourceClickListener(OnResourceClickListener listener) {
        mResourceClickListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void startPlay(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            failed("file can't read: " + file);
            return;
        }
        play(file.length());
    }

    public void startPlay(AssetManager assetManager, String assetsPath) {
        try (InputStream in = assetManager.open(assetsPath)) {
            play(in.available());
        } catch (IOException e) {
            failed("assets can't read: " + assetsPath);
        }
    }

    public void stopPlay() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacksAndMessages(null);
            if (mAnimListener != null) {
                mAnimListener.onVideoDestroy();
            }
        }
    }

    private void failed(String msg) {
        if (mAnimListener != null) {
            mAnimListener.onFailed(REPORT_ERROR_TYPE_FILE_ERROR, msg);
        }
    }

    private void play(long size) {
        mHandler.removeCallbacksAndMessages(null);
        AnimConfig config = new AnimConfig();
        config.setFileSize(size);
        if (mAnimListener != null && !mAnimListener.onVideoConfigReady(config)) {
            return;
        }
        mRunning = true;
        if (mAnimListener != null) {
            mAnimListener.onVideoStart();
        }
        for (int frame = 0; frame < FRAMES; frame++) {
            final int index = frame;
            mHandler.postDelayed(() -> {
                if (mAnimListener != null) {
                    mAnimListener.onVideoRender(index, config);
                }
            }, FRAME_MS * frame);
        }
        mHandler.postDelayed(() -> {
            mRunning = false;
            if (mAnimListener != null) {
                mAnimListener.onVideoComplete();
                mAnimListener.onVideoDestroy();
            }
        }, FRAME_MS * FRAMES);
    }
}
