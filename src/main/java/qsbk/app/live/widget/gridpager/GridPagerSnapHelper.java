package qsbk.app.live.widget.gridpager;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * 礼物格子滑动停下时对齐到格子。
 */
public class GridPagerSnapHelper extends PagerSnapHelper {
}
