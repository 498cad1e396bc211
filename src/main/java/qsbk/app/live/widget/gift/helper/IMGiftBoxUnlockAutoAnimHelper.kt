/*
 * Plays the unlock animation on cells of a gift box's grid-paged list once scrolling has settled,
 * driven by the gift box's lifecycle. The factory registers the helper as a lifecycle observer.
 * onCreate attaches a scroll listener, and onStart and idle scroll states each reschedule one
 * shared delayed runnable on the RecyclerView. When that runnable fires, it collects the fully
 * visible GiftItemView children and starts the animation for gifts the config reports as newly
 * unlocked. onStop cancels the runnable and stops the animations, and onDestroy detaches the
 * listener and drops the RecyclerView reference.
 */
package qsbk.app.live.widget.gift.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.common.ConfigManager
import app.common.Logger
import qsbk.app.core.ext.DefaultOnPageChangeListener
import qsbk.app.live.widget.gift.GiftBox
import qsbk.app.live.widget.gift.GiftItemView
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager

class IMGiftBoxUnlockAutoAnimHelper private constructor(
    val giftBox: GiftBox,
    var mRecyclerView: RecyclerView?,
) : DefaultLifecycleObserver {

    /**
     * Gift ids whose animation was started by this helper; cleared in onStop so each start/stop
     * cycle begins empty.
     */
    private val mSessionNewUnlockGiftMap = HashMap<Long, Boolean>()
    private var mCurCategoryIndex: Int = 0
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Dragging or settling cancels the pending run, so animations begin only after motion
            // stops; reaching idle restarts the 500 ms wait.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.i(TAG, "RecyclerView(${recyclerView.tag})onScrollStateChanged(SCROLL_STATE_IDLE) delayAutoPlayTargetVideo")
                delayAutoPlayTargetView()
            } else {
                recyclerView.removeCallbacks(mAutoPlayTargetAnimRunnable)
            }
        }
    }
    private val mAutoPlayTargetAnimRunnable = Runnable {
        autoPlayTargetAnim()
    }

    private var mDefaultOnPageChangeListener: DefaultOnPageChangeListener? = object : DefaultOnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            mCurCategoryIndex = position
            delayAutoPlayTargetView()
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    companion object {
        private const val TAG = "im-gift"

        @JvmStatic
        fun of(
            giftBox: GiftBox,
            view: RecyclerView?
        ): IMGiftBoxUnlockAutoAnimHelper {
            Logger.w(TAG, "GiftBoxUnlockAutoAnimHelper of().")
            return IMGiftBoxUnlockAutoAnimHelper(giftBox, view).also {
                // The constructor is private, so every instance is registered here; an androidx
                // lifecycle that is already started replays onCreate and onStart to a new
                // observer, so the listener still attaches.
                giftBox.lifecycle.addObserver(it)
            }
        }
    }

    private fun autoPlayTargetAnim() {
        val itemList = findTargetViewList()
        for (item in itemList) {
            // Cells with no bound data are skipped; gifts the config does not report as newly
            // unlocked are left untouched.
            var giftItem = item.itemData ?: continue
            var giftId = giftItem.giftId
            val newUnlock = ConfigManager.instance().isNewUnlockGift(-1L, giftId)
            if (newUnlock) {
                Logger.i(TAG, "autoPlayTargetVideo start unLockAnim. ${giftId}(${giftItem.giftName})")
                item.startUnLockAnim()
                mSessionNewUnlockGiftMap[giftId] = true
            }
        }
    }

    /**
     * Removing before posting keeps at most one pending run, so triggers at t=0 and t=300 ms
     * produce a single run at t=800 ms. Nothing is scheduled when the RecyclerView is null,
     * whether none was passed in or onDestroy has run.
     */
    private fun delayAutoPlayTargetView() {
        val recyclerView = mRecyclerView ?: return
        recyclerView.removeCallbacks(mAutoPlayTargetAnimRunnable)
        recyclerView.postDelayed(mAutoPlayTargetAnimRunnable, 500L)
    }

    private fun destroyCallbacks() {
        mRecyclerView?.removeOnScrollListener(mScrollListener)
    }

    private fun findTargetViewList(): MutableList<GiftItemView> {
        val targetList = mutableListOf<GiftItemView>()
        val recyclerView = mRecyclerView ?: return targetList
        var layoutManager = recyclerView.layoutManager
        // A layout manager other than GridPagerLayoutManager yields an empty list, so no cell
        // animates.
        var gridPagerLayoutManager = if (layoutManager is GridPagerLayoutManager) layoutManager else null ?: return targetList
        var onePageSize = gridPagerLayoutManager.onePageSize
        var currentPage = gridPagerLayoutManager.currentPageIndex
        // Scan up to two pages of children and keep those fully inside the list horizontally
        var end = onePageSize * 2
        for (index in 0 until end) {
            // Indices are attached-child positions rather than adapter positions; with onePageSize
            // 8 this checks children 0–15, and null children are skipped.
            gridPagerLayoutManager.getChildAt(index)?.let {
                // Cells partly scrolled off either edge fail this test and are excluded.
                if (it is GiftItemView && (it.left >= 0) && (it.right <= recyclerView.width)) {
                    targetList.add(it)
                }
            }
        }
        Logger.v(TAG, "findTargetViewList currentPageIndex=${currentPage}，start=0，end=${end}，targetList.size=${targetList.size}(${targetList.joinToString { it.itemData?.giftName ?: "" }})")
        return targetList
    }

    private fun setupCallbacks() {
        mRecyclerView?.addOnScrollListener(mScrollListener)
    }

    private fun stopPlayTargetAnim() {
        // Cancelling first stops a queued run from restarting animations after the stop. Every
        // fully visible cell is stopped whatever its unlock state; the check only affects logging,
        // and a cell without data is checked with id 0.
        mRecyclerView?.removeCallbacks(mAutoPlayTargetAnimRunnable)
        val itemList = findTargetViewList()
        for (item in itemList) {
            val newUnlock = ConfigManager.instance().isNewUnlockGift(-1L,
                item.itemData?.giftId ?: 0L)
            if (newUnlock) {
                Logger.w(TAG, "stopPlayTargetVideo ${item.itemData?.giftId}(${item.itemData?.giftName})")
            }
            item.stopUnLockAnim()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupCallbacks()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger.e(TAG, "GiftBoxUnlockAutoAnimHelper onDestroy destroyCallbacks mRecyclerView=null.")
        destroyCallbacks()

        mDefaultOnPageChangeListener = null
        // onStop, which the lifecycle dispatches before onDestroy, has already cancelled the
        // pending run; from here on, scheduling and lookup return early.
        mRecyclerView = null
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Logger.d(TAG, "GiftBoxUnlockAutoAnimHelper onStart autoPlayTargetVideo.")
        delayAutoPlayTargetView()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger.w(TAG, "GiftBoxUnlockAutoAnimHelper onStop stopPlayTargetVideo.")
        stopPlayTargetAnim()
        mSessionNewUnlockGiftMap.clear()
    }
}
