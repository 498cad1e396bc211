/*
 * Picks among the fully visible grid items whose video view has a path set, preferring the item
 * played last so playback stays put while that item remains fully visible. Otherwise it plays the
 * only fully visible item, or, when there are several, starts at a random offset and walks the
 * range circularly until one qualifies. The chosen adapter position is remembered in
 * mLastPlayItemPosition across calls.
 */
package app.autoplay;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

import qsbk.app.stream.widget.player.AutoPlayVideoView;

import app.common.Logger;

public class RotatingAutoPlayHelper extends AutoPlayHelper {

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int firstCompletelyVisibleItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        int size = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition + 1;
        // Stick with the last-played item as long as it is still completely visible and still has
        // a video path.
        if (firstCompletelyVisibleItemPosition <= mLastPlayItemPosition
                && mLastPlayItemPosition <= lastCompletelyVisibleItemPosition) {
            AutoPlayVideoView videoView = findVideoViewAt(gridLayoutManager, mLastPlayItemPosition, firstVisibleItemPosition);
            if (videoView != null) {
                Logger.d("AutoPlayVideoView", "findTargetView last position " + mLastPlayItemPosition);
                return videoView;
            }
        }
        if (size == 1) {
            AutoPlayVideoView videoView = findVideoViewAt(gridLayoutManager, firstCompletelyVisibleItemPosition, firstVisibleItemPosition);
            if (videoView != null) {
                mLastPlayItemPosition = firstCompletelyVisibleItemPosition;
                Logger.d("AutoPlayVideoView", "findTargetView first position " + mLastPlayItemPosition);
                return videoView;
            }
        } else if (size > 1) {
            // Example: completely visible positions 4..7 give size 4; a beginPos of 2 tries
            // positions 6, 7, 4, 5 in that order, wrapping via the modulo.
            int beginPos = new Random(System.currentTimeMillis()).nextInt(size);
            for (int i = 0; i < size; i++) {
                int startPos = beginPos + firstCompletelyVisibleItemPosition;
                AutoPlayVideoView videoView = findVideoViewAt(gridLayoutManager, startPos, firstVisibleItemPosition);
                if (videoView != null) {
                    mLastPlayItemPosition = startPos;
                    Logger.d("AutoPlayVideoView", "findTargetView next position " + mLastPlayItemPosition);
                    return videoView;
                }
                beginPos++;
                beginPos %= size;
            }
        }
        return null;
    }

    private AutoPlayVideoView findVideoViewAt(GridLayoutManager gridLayoutManager, int pos, int firstVisibleItemPosition) {
        // The adapter position becomes a child index by subtracting the first visible position,
        // e.g. position 6 with first visible 3 is child 3.
        View view = gridLayoutManager.getChildAt(pos - firstVisibleItemPosition);
        if (view != null) {
            View video = view.findViewById(mVideoViewId);
            // Views without a video path are skipped so the pick only lands on playable items.
            if (video instanceof AutoPlayVideoView && ((AutoPlayVideoView) video).hasSetVideoPath()) {
                return (AutoPlayVideoView) video;
            }
        }
        return null;
    }

    /**
     * Adapter position of the last target chosen by the single-item or rotation branch, read by
     * the sticky check; starts at -1.
     */
    private int mLastPlayItemPosition = -1;

    public RotatingAutoPlayHelper(@IdRes int videoViewId) {
        super(videoViewId);
    }

}
