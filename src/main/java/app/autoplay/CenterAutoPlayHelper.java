/*
 * Chooses as target the first laid-out child, in child order, whose video view lies within the
 * grid's height and is at least 90% visible. It expects a GridLayoutManager, and a single Rect is
 * reused for every visibility check.
 */
package app.autoplay;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.stream.widget.player.AutoPlayVideoView;

import app.common.Logger;

public class CenterAutoPlayHelper extends AutoPlayHelper {

    /**
     * Reused for every child check to avoid allocating; it is cleared before each use.
     */
    private Rect rect = new Rect();

    public CenterAutoPlayHelper(@IdRes int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        // The cast requires a GridLayoutManager or a subclass; any other layout manager throws
        // ClassCastException.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        int size = lastVisibleItemPosition - firstVisibleItemPosition + 1;
        // Child indices 0..size-1 cover the visible items; index i corresponds to adapter position
        // firstVisible + i.
        for (int i = 0; i < size; i++) {
            View view = gridLayoutManager.getChildAt(i);
            if (view != null) {
                View video = view.findViewById(mVideoViewId);
                if (video instanceof AutoPlayVideoView) {
                    rect.setEmpty();
                    video.getLocalVisibleRect(rect);
                    // 内容超出可视区域范围
                    if (rect.top < 0 || rect.bottom > gridLayoutManager.getHeight()) {
                        continue;
                    }
                    // 内容在可视区域中仅有一小部分
                    if ((rect.bottom - rect.top) < (video.getHeight() * 9 / 10)) {
                        continue;
                    }
                    Logger.d("AutoPlayVideoView", "findTargetView position " + (firstVisibleItemPosition + i));
                    return (AutoPlayVideoView) video;
                }
            }
        }
        return null;
    }
}
