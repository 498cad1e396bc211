/*
 * Plays the single video view picked from a RecyclerView's visible items, and pauses or stops the
 * previous one when the pick changes. Scroll callbacks, adapter-change callbacks and onResume all
 * feed one delayed runnable posted on the RecyclerView, and that runnable calls
 * autoPlayTargetVideo. Subclasses decide which view qualifies through the abstract
 * findTargetView(LayoutManager). Call attachToRecyclerView after the adapter is set, pair onResume
 * with onPause, and call onDestroy to unregister.
 */
package app.autoplay;

import android.os.Build;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.stream.widget.player.AutoPlayVideoView;

public abstract class AutoPlayHelper {

    /**
     * Null until attachToRecyclerView runs on Lollipop or later; while it is null, no playback is
     * scheduled and findTargetView returns null.
     */
    public RecyclerView mRecyclerView;

    /**
     * Id looked up inside each item view to find its AutoPlayVideoView.
     */
    public int mVideoViewId;

    /**
     * The view last chosen as target, kept so it can be paused or stopped when the target changes
     * or on onPause.
     */
    public AutoPlayVideoView mPlayerView;

    public AutoPlayHelper(@IdRes int videoViewId) {
        mVideoViewId = videoViewId;
    }

    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Below Lollipop the helper never attaches, so no callbacks are added and no video is ever
        // found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Re-attaching the same instance does nothing; for a different one, the old listeners are
        // removed first so only one RecyclerView feeds the runnable.
        if (mRecyclerView != recyclerView) {
            destroyCallbacks();
            mRecyclerView = recyclerView;
            setupCallbacks();
        }
    }


    public void destroyCallbacks() {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null) {
                // Unregistering an observer that was never registered throws, for example when the
                // adapter was set after attaching; that case is ignored.
                try {
                    adapter.unregisterAdapterDataObserver(mDataObserver);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void setupCallbacks() {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mScrollListener);
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            // The observer goes only onto the adapter present now; an adapter set later gets none.
            if (adapter != null) {
                adapter.registerAdapterDataObserver(mDataObserver);
            }
        }
    }

    public void onResume() {
        delayAutoPlayTargetVideo();
    }

    public void onPause() {
        stopPlayTargetVideo();
    }

    public void onDestroy() {
        destroyCallbacks();
    }

    /**
     * Re-picks the target on each run: a different view, or null, first stops the old one, then
     * the target starts only if it is not already playing. Videos use start/pause and other
     * content uses play/stop, matching stopPlayTargetVideo.
     */
    public void autoPlayTargetVideo() {
        AutoPlayVideoView targetView = findTargetView();
        if (mPlayerView != targetView) {
            stopPlayTargetVideo();
            mPlayerView = targetView;
        }
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.start();
            } else {
                mPlayerView.play();
            }
        }
    }

    public AutoPlayVideoView findTargetView() {
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                return findTargetView(layoutManager);
            }
        }
        return null;
    }

    /**
     * Also cancels any pending delayed run, so a paused screen does not start playback 500 ms
     * later.
     */
    public void stopPlayTargetVideo() {
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
        }
        if (mPlayerView != null && mPlayerView.isPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.pause();
            } else {
                mPlayerView.stop();
            }
        }
    }

    public void delayAutoPlayTargetVideo() {
        if (mRecyclerView != null) {
            // Removing before posting debounces: several triggers within 500 ms give one run, 500
            // ms after the last trigger.
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            // 延迟 500ms 播放视频
            mRecyclerView.postDelayed(mAutoPlayTargetVideoRunnable, 500);
        }
    }

    private Runnable mAutoPlayTargetVideoRunnable = () -> autoPlayTargetVideo();

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        // Set by any non-zero scroll delta, so reaching idle without moving, such as a touch with
        // no drag, schedules nothing.
        public boolean mScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    if (mScrolled) {
                        mScrolled = false;
                        delayAutoPlayTargetVideo();
                    }
                }
                break;
                // Dragging or settling cancels a pending run so playback does not start
                // mid-scroll.
                default: {
                    recyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
                }
                break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    /**
     * Content changes and removals reschedule, since the view at the chosen position may have
     * changed.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }
    };

    public abstract AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager);

}
