/*
 * Plays an animation frame by frame from a directory of image files, either in the app's assets or
 * on the file system, by showing one decoded bitmap after another. play() resets a
 * LinkedBlockingQueue of MessageType values and, once, starts a background loop that takes
 * messages and dispatches them. READY lists the frame paths, and START queues the first RUNNING.
 * Each RUNNING posts the latest bitmap to the main thread, starts decoding the next frame on
 * another pooled thread, sleeps for the frame interval and requeues itself. The playing and
 * started flags and mNextBitmap are shared between the main thread, the message thread and the
 * decode threads.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.stats.StatFacade;

import app.common.Logger;
import app.common.FileUtils;
import util.ImageUtils;

/**
 * 播放帧动画
 */
public class FrameAnimationView extends SimpleDraweeView {

    private static final String TAG = "FrameAnimationView";
    /**
     * One cached pool shared by every instance: each view's message loop holds a thread while it
     * runs, and each frame decode briefly takes another.
     */
    private static final ExecutorService sExecutorService;

    static {
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_FOREGROUND, "FrameAnimExecutor", true);
        sExecutorService = Executors.newCachedThreadPool(threadFactory);
    }

    /**
     * Copy-on-write because the message thread fills this list while the main thread may clear it
     * (setFrames*, release) or read its size (hasFrames).
     */
    private final List<String> mFrames = new CopyOnWriteArrayList<>();
    /**
     * Reused for every decode: the inSampleSize computed from frame 0 is kept for later frames,
     * and inBitmap points at the previous bitmap so its memory can be reused.
     */
    private BitmapFactory.Options mOptions;

    private int mIdx = 0;
    /**
     * Milliseconds the message thread sleeps between frames; 40 gives about 25 frames a second.
     */
    private long mFreq = 40;
    private boolean mLoop = false;
    private int mLoopDelay = 0;  // 两次循环播放之间的间隔
    /**
     * Completed passes in the current play; reset to 0 by play().
     */
    private int mLoopCount = 0;
    private int mMaxLoopCount = 120;  // 最大循环次数
    /**
     * Switched off automatically by decodeBitmap when a frame cannot be cached.
     */
    private boolean mEnableCache = false;

    private volatile boolean mLoopingMessages = false;
    private FrameAnimateType mFrameAnimateType = FrameAnimateType.ASSETS;
    private long mLastTime = System.currentTimeMillis();

    /**
     * True from START until STOP, END or RELEASE is handled; decodes are skipped while it is
     * false.
     */
    private volatile boolean mPlaying = false;
    /**
     * Set by play() or start(); visibility and window-focus changes only pause or resume playback
     * while it is true.
     */
    private volatile boolean mStarted = false;
    private boolean mFillAfter = false;
    private boolean mChangedByWindowFocus = true;

    /**
     * Most recent decoded frame: written on a decode thread, shown on the main thread, and offered
     * back as inBitmap for the next decode.
     */
    private Bitmap mNextBitmap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by play(), so stop(), goOn() and release() check it for null.
     */
    private LinkedBlockingQueue<MessageType> mMessageQueue;
    private AnimationListener mAnimationListener;
    private String mFileDirPath;
    private int mTotalDecodeTime = 0;  // 累计解码耗时，用于计算平均解码时间

    /**
     * MESSAGE_READY：执行初始化操作，例如加载帧图片列表等
     * MESSAGE_START：执行播放动画逻辑
     * MESSAGE_RUNNING：一直循环，直到播放停止
     * MESSAGE_END 或 MESSAGE_STOP：动画播放结束或停止
     * MESSAGE_RELEASE：释放资源
     */
    public enum MessageType {
        MESSAGE_READY, MESSAGE_START, MESSAGE_RUNNING, MESSAGE_STOP, MESSAGE_END, MESSAGE_RELEASE
    }

    public enum FrameAnimateType {
        ASSETS, SD_CARD
    }

    public interface AnimationListener {
        void onStart();
        void onEnd();
    }

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes mFrames[mIdx] into mNextBitmap with mOptions. On a cache miss inBitmap is cleared,
     * so the new frame gets fresh memory instead of overwriting the previous frame, which the
     * cache may still hold.
     */
    private void decodeBitmap() throws IOException {
        String path = mFrames.get(mIdx);

        if (mEnableCache) {
            Bitmap cacheBitmap = BitmapCache.instance().getBitmapFromCache(path);
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                mNextBitmap = cacheBitmap;
                Logger.d(TAG, "decodeBitmap: get from cache");
                return;
            } else {
                mOptions.inBitmap = null;
            }
        }

        // Files ending in .ecp have their bytes restored by decrypt before decoding; other files
        // are decoded straight from the path.
        if (mFrameAnimateType == FrameAnimateType.SD_CARD) {
            if (path.endsWith(".ecp")) {
                mNextBitmap = decrypt(path);
            } else {
                mNextBitmap = BitmapFactory.decodeFile(path, mOptions);
            }
        } else if (mFrameAnimateType == FrameAnimateType.ASSETS) {
            try (InputStream is = getResources().getAssets().open(path)) {
                mNextBitmap = BitmapFactory.decodeStream(is, null, mOptions);
            }
        }

        // The bounds-only pass yields no bitmap, so it is never cached. A failed decode or a frame
        // at or above BitmapCache.getPicUpLimitSize() turns caching off until enableCache or
        // loop(true) turns it back on.
        if (mEnableCache && !mOptions.inJustDecodeBounds) {
            if (mNextBitmap != null && !mNextBitmap.isRecycled() && mNextBitmap.getByteCount() < BitmapCache.getPicUpLimitSize()) {
                BitmapCache.instance().addBitmapToCache(path, mNextBitmap);
                Logger.d(TAG, "decodeBitmap: add to cache");
            } else {
                mEnableCache = false;
            }
        }
    }

    /**
     * Runs on a pool thread started by loadNextImage; it does nothing once the index is past the
     * end or playback has stopped. Any Throwable, including running out of memory, is reported and
     * leaves mNextBitmap unchanged, so the previous frame stays on screen.
     */
    private void decodeNextBitmap() {
        if (mIdx < mFrames.size() && isPlaying()) {
            try {
                if (mOptions == null) {
                    mOptions = new BitmapFactory.Options();
                }

                // For frame 0 a bounds-only pass reads its size, and the sample size is derived
                // from it and the view size. Before layout (width or height 0) frames decode at
                // full size.
                if (mIdx == 0) {
                    if (getWidth() > 0 && getHeight() > 0) {
                        mOptions.inJustDecodeBounds = true;
                        mOptions.inBitmap = null;
                        decodeBitmap();
                        mOptions.inSampleSize = ImageUtils.calculateInSampleSize(mOptions, getWidth(), getHeight());
                        Logger.d(TAG, "decodeNextBitmap: inSampleSize = " + mOptions.inSampleSize
                                + ", w " + getWidth() + " - h " + getHeight());
                    } else {
                        mOptions.inSampleSize = 1;
                    }
                }

                // inMutable is needed for the decoded bitmap to serve as inBitmap for the next
                // frame; a recycled bitmap is never offered.
                mOptions.inJustDecodeBounds = false;
                mOptions.inMutable = true;
                if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                    mOptions.inBitmap = mNextBitmap;
                } else {
                    mOptions.inBitmap = null;
                }

                decodeBitmap();
            } catch (Throwable e) {
                handleError(e);
            }
        }
    }

    /**
     * Reads the whole file, XORs each of the first 100 bytes with its own index, and decodes the
     * result with the shared options. A file shorter than 100 bytes throws in the loop before the
     * try, and that reaches decodeNextBitmap's catch.
     */
    private Bitmap decrypt(String file) {
        byte[] keys = FileUtils.fileToBytes(file);

        // 前 100 个字节与其下标异或还原
        for (int i = 0; i < 100; i++) {
            keys[i] ^= i;
        }

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(keys);
            if (mNextBitmap == null || mNextBitmap.isRecycled()) {
                mOptions.inBitmap = null;
            }
            return BitmapFactory.decodeStream(is, null, mOptions);
        } catch (Throwable e) {
            // A decode failure is reported and null is returned, so mNextBitmap becomes null.
            handleError(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                    handleError(e);
                }
            }
        }
        return null;
    }

    /**
     * Used only in log lines. The catch covers the list being cleared between the size check and
     * get.
     */
    private String getFirstFrame() {
        try {
            if (mFrames != null && mFrames.size() > 0) {
                return mFrames.get(0);
            }
        } catch (Exception e) {
            // pass
        }
        return "";
    }

    /**
     * Flags are cleared at once on the message thread, and UI work is posted to the main thread.
     * Without fillAfter the view is emptied and the last bitmap recycled before onEnd; with it,
     * the last frame stays visible.
     */
    private void handleEndMessage() {
        mHandler.post(() -> {
            if (!mFillAfter) {
                setController(null);
                setBackground(null);
                recycleBitmap(mNextBitmap);
            }

            if (mAnimationListener != null) {
                mAnimationListener.onEnd();
            }
        });

        mPlaying = false;
        mStarted = false;
    }

    /**
     * Prints the trace, requests a garbage collection, which can help after a failed decode, and
     * reports the formatted trace as a stats event.
     */
    private void handleError(Throwable throwable) {
        throwable.printStackTrace();
        System.gc();

        StatFacade.onEvent("showFrameAnimError", Logger.getFormattedStackTrace(throwable));
    }

    private void handleMessage(MessageType messageType) {
        switch (messageType) {
            case MESSAGE_READY:
                handleMessageReady();
                break;
            case MESSAGE_START:
                handleStartMessage();
                break;
            case MESSAGE_RUNNING:
                handleRunningMessage();
                break;
            case MESSAGE_STOP:
                handleStopMessage();
                break;
            case MESSAGE_END:
                handleEndMessage();
                break;
        }
    }

    /**
     * Lists frames only when none are listed yet and a directory is set. The list survives across
     * plays until setFrames* or release clears it.
     */
    private void handleMessageReady() {
        try {
            if (!mFrames.isEmpty() || TextUtils.isEmpty(mFileDirPath)) {
                return;
            }

            switch (mFrameAnimateType) {
                case ASSETS:
                    AssetManager am = getResources().getAssets();
                    String[] fileNames = am.list(mFileDirPath);
                    if (fileNames != null && fileNames.length > 0) {
                        for (String name : fileNames) {
                            mFrames.add(mFileDirPath + "/" + name);
                        }
                    }
                case SD_CARD:
                    File dirs = new File(mFileDirPath);
                    // File-system frames are sorted by path string, so play order is
                    // lexicographic: "f10.png" comes before "f2.png".
                    if (dirs.isDirectory()) {
                        File[] files = dirs.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                mFrames.add(file.getAbsolutePath());
                            }
                            Collections.sort(mFrames);
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            handleError(e);
        }
    }

    /**
     * Posts whatever the previous decode left in mNextBitmap, and then decodes the frame at mIdx.
     * The bitmap shown therefore trails the index by one message.
     */
    private void handleRunningMessage() {
        if (mFrames == null || mIdx >= mFrames.size()) {
            Logger.e(TAG, "handleRunningMessage: " + getFirstFrame() + " run status error");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public synchronized void run() {
                if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                    setImageBitmap(mNextBitmap);
                }
            }
        });

        long now = System.currentTimeMillis();
        Logger.d(TAG, "handleRunningMessage: %s: index = %d, animationTime = %d",
                getFirstFrame(), mIdx, now - mLastTime);
        mLastTime = now;

        /* if animate end */
        if (mIdx >= mFrames.size() - 1) {
            int frameSize = mFrames.size();
            if (frameSize > 0) {
                Logger.d(TAG, "handleRunningMessage: %s: average decode time = %d", getFirstFrame(),
                        mTotalDecodeTime / frameSize);
                mTotalDecodeTime = 0;
            }
            if ((++mLoopCount) > mMaxLoopCount) {
                stop();
            } else {
                // When looping, a positive mLoopDelay replaces mFreq as the pause between passes.
                if (mLoop) {
                    mIdx = 0;
                    MessageType lastMessage = mMessageQueue.peek();
                    if (lastMessage != MessageType.MESSAGE_STOP && lastMessage != MessageType.MESSAGE_END) {
                        // Requeues unless a STOP or END is at the head of the queue.
                        mMessageQueue.add(MessageType.MESSAGE_RUNNING);
                        if (mLoopDelay > 0) {
                            try {
                                Thread.sleep(mLoopDelay);
                            } catch (Throwable e) {
                                handleError(e);
                            }
                        } else {
                            try {
                                Thread.sleep(mFreq);
                            } catch (Throwable e) {
                                handleError(e);
                            }
                        }
                    }
                } else {
                    // Without looping, END is queued so the listener gets onEnd.
                    mMessageQueue.add(MessageType.MESSAGE_END);
                }
            }
        } else {
            // The peek sees only the head of the queue. A STOP queued by stop() during the sleep
            // below lands behind the requeued RUNNING. That next RUNNING still posts a frame, then
            // finds STOP at the head and neither decodes nor requeues, so playback halts after one
            // more frame.
            MessageType lastMessage = mMessageQueue.peek();
            if (lastMessage != MessageType.MESSAGE_STOP && lastMessage != MessageType.MESSAGE_END) {
                loadNextImage();
                mMessageQueue.add(MessageType.MESSAGE_RUNNING);
                try {
                    Thread.sleep(mFreq);
                } catch (Throwable e) {
                    handleError(e);
                }
            }
        }
        mIdx++;
    }

    /**
     * mNextBitmap is cleared, so the first RUNNING posts nothing. With no frames, END follows
     * right away, and the listener gets onStart and then onEnd.
     */
    private void handleStartMessage() {
        mPlaying = true;
        mNextBitmap = null;

        if (mAnimationListener != null) {
            mHandler.post(() -> {
                if (mAnimationListener != null) {
                    mAnimationListener.onStart();
                }
            });
        }

        mIdx = 0;
        if (mFrames != null && mFrames.size() > 0) {
            mMessageQueue.add(MessageType.MESSAGE_RUNNING);
        } else {
            mMessageQueue.add(MessageType.MESSAGE_END);
        }
    }

    /**
     * Only clears the flag: queued messages and the frame on screen are left as they are.
     */
    private void handleStopMessage() {
        mPlaying = false;
    }

    public void disableChangedByWindowFocus() {
        mChangedByWindowFocus = false;
    }

    public void enableCache(boolean enable) {
        mEnableCache = enable;
    }

    /**
     * Queues RUNNING from the current index without listing the frames again. It acts only while
     * stopped and after play() has created the queue.
     */
    public void goOn() {
        if (!mPlaying && mMessageQueue != null) {
            mMessageQueue.add(MessageType.MESSAGE_RUNNING);
        }
    }

    /**
     * Frames are listed on the message thread when READY is handled, so this is false until then
     * and after release().
     */
    public boolean hasFrames() {
        return mFrames.size() > 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Turning looping on also enables caching, so later passes can reuse decoded frames; turning
     * it off leaves caching as it is.
     */
    public void loop(boolean loop) {
        if (loop) {
            mEnableCache = true;
        }
        mLoop = loop;
    }

    public void loopDelay(int delay) {
        loop(true);
        mLoopDelay = delay;
    }

    private synchronized void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decoding runs off the message thread, so that thread only sleeps to pace frames. Each
     * decode's time is added to the total used for the average logged per pass.
     */
    private void loadNextImage() {
        startNewThread(() -> {
            long start = System.currentTimeMillis();
            decodeNextBitmap();
            long decodeTime = System.currentTimeMillis() - start;
            Logger.d(TAG, "loadNextImage: decodeTime = " + decodeTime);
            mTotalDecodeTime += decodeTime;
        });
    }

    private void loopMessages() {
        // Set before the thread starts, so a play() right after this one starts no second loop.
        mLoopingMessages = true;
        // The take() blocks until a message arrives. RELEASE ends the loop and frees the pool
        // thread, and any other error is reported without ending the loop.
        startNewThread(() -> {
            Logger.d(TAG, "loopMessages: start looping, queue size = " + mMessageQueue.size());

            while (mLoopingMessages) {
                try {
                    MessageType messageType = mMessageQueue.take();
                    Logger.d(TAG, "loopMessages: messageType = " + messageType);

                    if (messageType == MessageType.MESSAGE_RELEASE) {
                        mLoopingMessages = false;
                        mPlaying = false;
                        mStarted = false;
                        break;
                    }

                    handleMessage(messageType);
                } catch (Throwable e) {
                    handleError(e);
                }
            }
        });
    }

    /**
     * If the pool is shut down or rejects the task, the task is dropped and the failure logged.
     */
    private void startNewThread(Runnable runnable) {
        try {
            if (!sExecutorService.isShutdown()) {
                sExecutorService.execute(runnable);
            } else {
                Logger.d(TAG, "startNewThread failed: ExecutorService.isShutdown = true");
            }
        } catch (Throwable e) {
            handleError(e);
            System.gc();
            Logger.d(TAG, "startNewThread failed: " + e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.d(TAG, "onAttachedToWindow() called");
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.d(TAG, "onDetachedFromWindow() called");
        // Releasing before super ends the message loop and clears the frame list, so a later
        // play() lists the frames again.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Exceptions thrown while drawing are printed instead of propagating.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        boolean isVisible = visibility == VISIBLE;
        Logger.d(TAG, "onVisibilityChanged: visibility = " + isVisible);

        // Acts only while this view itself is visible and playback was started. Becoming visible
        // restarts from the first frame. Becoming hidden stops, and a non-looping animation also
        // gets END so its listener sees onEnd.
        if (getVisibility() == VISIBLE && mStarted) {
            if (isVisible) {
                play();
            } else {
                stop();
                if (!mLoop) {
                    mMessageQueue.add(MessageType.MESSAGE_END);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        Logger.d(TAG, "onWindowFocusChange: hasWindowFocus = " + hasWindowFocus);
        // Losing focus pauses and regaining it restarts via play(), unless
        // disableChangedByWindowFocus was called.
        if (mChangedByWindowFocus && mStarted && getVisibility() == VISIBLE) {
            if (!hasWindowFocus) {
                stop();
            } else {
                play();
            }
        }
    }

    /**
     * Synchronized so overlapping calls don't interleave queue resets. The pending messages are
     * cleared, and STOP is queued ahead of READY and START, so a run still in progress halts
     * first. Clearing mNextBitmap and the pending main-thread posts keeps a stale frame from
     * appearing.
     */
    public synchronized void play() {
        mStarted = true;
        Logger.d(TAG, "play: looping = " + mLoopingMessages);
        if (mMessageQueue == null) {
            mMessageQueue = new LinkedBlockingQueue<>();
        } else {
            mMessageQueue.clear();
        }

        if (!mLoopingMessages) {
            loopMessages();
        }
        stop();

        mNextBitmap = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mMessageQueue.add(MessageType.MESSAGE_READY);
        mMessageQueue.add(MessageType.MESSAGE_START);

        mLastTime = System.currentTimeMillis();
        mLoopCount = 0;
    }

    /**
     * Clearing the queue before adding RELEASE wakes the loop thread blocked in take() and ends
     * it. mLoopingMessages is reset, so the next play() starts a new loop.
     */
    public void release() {
        Logger.d(TAG, "release() called");
        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue.add(MessageType.MESSAGE_RELEASE);
        }
        mStarted = false;
        mPlaying = false;
        mLoopingMessages = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mFrames != null) {
            mFrames.clear();
        }
    }

    public void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    /**
     * The directory is read when the next play() handles READY.
     */
    public void setFramesInAssets(String dirPath) {
        mFrames.clear();
        mFrameAnimateType = FrameAnimateType.ASSETS;
        mFileDirPath = dirPath;
    }

    public void setFramesInSdCard(String dirPath) {
        mFrames.clear();
        mFrameAnimateType = FrameAnimateType.SD_CARD;
        mFileDirPath = dirPath;
    }

    public void setFreq(int freq) {
        mFreq = freq;
    }

    /**
     * With 0, the first completed pass calls stop() instead of looping or queueing END.
     */
    public void setLoopCount(int loopCount) {
        mMaxLoopCount = loopCount;
    }

    /**
     * Only marks playback as started: nothing is queued, but later visibility or focus changes
     * will call play().
     */
    public void start() {
        mStarted = true;
    }

    /**
     * STOP is queued behind any pending messages and is ignored before the first play().
     */
    public void stop() {
        Logger.d(TAG, "stop() called");
        if (mMessageQueue != null) {
            mMessageQueue.add(MessageType.MESSAGE_STOP);
        }
    }

}
