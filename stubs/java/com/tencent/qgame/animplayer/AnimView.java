// Stand-in for the alpha-video (VAP) player view: it decodes no video (no MediaCodec/GL here). It takes
// the file, checks it can be read, and reports to its listener as the player does: config ready, start,
// one render per frame, complete, destroy; or failed when the file cannot be read. The sources a file
// mixes in (the JSON "src" list of its "vapc" box) are fetched before the start and released at the end;
// a tap on the playing view clicks the first of them.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.view.MotionEvent;

import com.tencent.qgame.animplayer.mix.Resource;

import kotlin.Unit;
import java.io.IOException;
import java.io.InputStream;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;

public class AnimView extends FrameLayout {

    public static final int REPORT_ERROR_TYPE_FILE_ERROR = 10007;
    /** Frames reported per play. */
    static final int FRAMES = 3;
    static final long FRAME_MS = 40;

    /**
     * Every listener callback here runs on the main thread through this handler; the VAP player
     * calls its listener from its own decode and render threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAnimListener mAnimListener;
    private IFetchResource mFetchResource;
    private OnResourceClickListener mResourceClickListener;
    private boolean mRunning;
    private final List<Resource> mResources = new ArrayList<>();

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
        // it draws nothing to scale
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void startPlay(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            failed("file can't read: " + file);
            return;
        }
        mResources.clear();
        try {
            readSources(Files.readAllBytes(file.toPath()));
        } catch (IOException | JSONException e) {
            failed("file can't read: " + file);
            return;
        }
        play();
    }

    private void readSources(byte[] data) throws JSONException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("vapc");
        if (at < 4) {
            return;
        }
        int size = ((data[at - 4] & 0xff) << 24) | ((data[at - 3] & 0xff) << 16) | ((data[at - 2] & 0xff) << 8) | (data[at - 1] & 0xff);
        JSONArray src = new JSONObject(new String(data, at + 4, size - 8, StandardCharsets.UTF_8)).optJSONArray("src");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject item = src.getJSONObject(i);
            mResources.add(new Resource(item.optString("srcTag"), item.optString("srcType")));
        }
    }

    /** The mixed-in sources of the file playing or played last, as fetched. */
    public List<Resource> getMixResources() {
        return mResources;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRunning && !mResources.isEmpty() && mResourceClickListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The first source is always clicked, wherever the tap falls; the VAP player tests
                // the tap against each source's frame in the video and clicks the one it lands in.
                mResourceClickListener.onClick(mResources.get(0));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void startPlay(AssetManager assetManager, String assetsPath) {
        try (InputStream in = assetManager.open(assetsPath)) {
            play();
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
        ALog.INSTANCE.e("AnimView", msg, null);
        if (mAnimListener != null) {
            mAnimListener.onFailed(REPORT_ERROR_TYPE_FILE_ERROR, msg);
        }
    }

    private void play() {
        ALog.INSTANCE.d("AnimView", "play");
        mHandler.removeCallbacksAndMessages(null);
        AnimConfig config = new AnimConfig();
        if (mAnimListener != null && !mAnimListener.onVideoConfigReady(config)) {
            return;
        }
        mRunning = true;
        for (Resource resource : mResources) {
            if (mFetchResource == null) {
                break;
            }
            if ("txt".equals(resource.getType())) {
                mFetchResource.fetchText(resource, text -> {
                    resource.setText(text);
                    return Unit.INSTANCE;
                });
            } else {
                mFetchResource.fetchImage(resource, bitmap -> {
                    resource.setBitmap(bitmap);
                    return Unit.INSTANCE;
                });
            }
        }
        if (mAnimListener != null) {
            mAnimListener.onVideoStart();
        }
        // The frame count is fixed, not taken from a decoded video: with FRAMES 3 and FRAME_MS 40,
        // renders are posted at 0, 40 and 80 ms, and completion at 3 × 40 = 120 ms.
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
            if (mFetchResource != null && !mResources.isEmpty()) {
                mFetchResource.releaseResource(new ArrayList<>(mResources));
            }
            if (mAnimListener != null) {
                mAnimListener.onVideoComplete();
                mAnimListener.onVideoDestroy();
            }
        }, FRAME_MS * FRAMES);
    }
}
