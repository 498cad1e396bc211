/*
 * Plays the unlock animation on newly unlocked gift cells of one gift-box category page, and stops
 * it when the box stops. The factory registers the helper as a lifecycle observer of the box, and
 * a page-change listener is attached during construction. Scroll-idle, page selection and onStart
 * all schedule the same delayed runnable on the RecyclerView, so the most recent trigger wins.
 * When it runs, it checks that this helper's category is the selected page, collects the fully
 * visible GiftItemView children and starts the animation for each gift the config reports as newly
 * unlocked. onStop cancels and stops, and onDestroy detaches every listener and drops the
 * RecyclerView.
 */
package qsbk.app.live.widget.gift.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import anchor.LiveAnchorInfo
import app.common.ConfigManager
import app.common.Logger
import qsbk.app.core.ext.DefaultOnPageChangeListener
import qsbk.app.live.widget.gift.GiftItemView
import qsbk.app.live.widget.gift.LiveGiftBox
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager

/**
 * The constructor is private, so instances come from of(), which also registers the lifecycle
 * observer.
 */
class LiveGiftBoxUnlockAutoAnimHelper private constructor(
    val categoryIndex: Int,
    var mRecyclerView: RecyclerView?,
    private val box: LiveGiftBox
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "gift"

        /**
         * 创建帮助类并注册到礼物面板的生命周期
         */
        @JvmStatic
        fun of(liveGiftBox: LiveGiftBox, view: RecyclerView?, categoryIndex: Int): LiveGiftBoxUnlockAutoAnimHelper {
            Logger.w(
                TAG,
                "GiftBoxUnlockAutoAnimHelper of() [anchorId=${LiveAnchorInfo.getLivingAnchorId()}, categoryIndex=$categoryIndex]."
            )
            val helper = LiveGiftBoxUnlockAutoAnimHelper(categoryIndex, view, liveGiftBox)
            // If the box's lifecycle is already past CREATED, androidx replays onCreate to the new
            // observer, so the scroll listener is still attached.
            liveGiftBox.lifecycle.addObserver(helper)
            return helper
        }
    }


    /**
     * Read once at construction; later anchor changes are not picked up by this instance.
     */
    private var anchorId: Long = LiveAnchorInfo.getLivingAnchorId()
    /**
     * Gift ids whose animation was started since the last onStop; only written and cleared here.
     */
    private val mSessionNewUnlockGiftMap = HashMap<Long, Boolean>()

    private var mDefaultOnPageChangeListener: DefaultOnPageChangeListener? = null
    //礼物解锁动画自动播放
    private val mAutoPlayTargetAnimRunnable = Runnable { autoPlayTargetAnim() }
    /**
     * Starts at 0 and changes only on page selection, so a helper with categoryIndex 2 plays
     * nothing until the pager selects page 2.
     */
    private var mCurCategoryIndex = 0

    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Only the idle state schedules playback; dragging or settling cancels any pending
            // run, so animations start only once the list has come to rest.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.i(
                    TAG,
                    "[anchorId=$anchorId,categoryIndex=$categoryIndex] RecyclerView(${recyclerView.tag})onScrollStateChanged(SCROLL_STATE_IDLE) delayAutoPlayTargetVideo"
                )
                delayAutoPlayTargetVideo()
            } else {
                recyclerView.removeCallbacks(mAutoPlayTargetAnimRunnable)
            }
        }
    }

    init {

        // Added in the constructor rather than in onCreate, and removed in onDestroy.
        mDefaultOnPageChangeListener = object : DefaultOnPageChangeListener {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mCurCategoryIndex = position
                delayAutoPlayTargetVideo()
            }

        }
        mDefaultOnPageChangeListener?.let {
            box.viewPager.addOnPageChangeListener(it)
        }
    }

    private fun setupCallbacks() {
        mRecyclerView?.addOnScrollListener(mScrollListener)
    }

    private fun destroyCallbacks() {
        mRecyclerView?.removeOnScrollListener(mScrollListener)
    }

    private fun delayAutoPlayTargetVideo() {
        mRecyclerView?.apply {
            // Removing before posting keeps at most one pending run, so a scroll-idle at 0 ms
            // followed by a page selection at 300 ms leads to a single run at 800 ms.
            removeCallbacks(mAutoPlayTargetAnimRunnable)
            postDelayed(mAutoPlayTargetAnimRunnable, 500)
        }
    }

    private fun autoPlayTargetAnim() {
        if (mCurCategoryIndex != categoryIndex) {
            Logger.w(
                TAG,
                "[anchorId=$anchorId,categoryIndex=$categoryIndex] autoPlayTargetVideo failed not current page , mCurCategoryIndex=$mCurCategoryIndex. "
            )
            return
        }
        val targetViewList = findTargetViewList()
        for (view in targetViewList) {
            val itemData = view.itemData
            // Cells with no item data or no gift id are skipped.
            val giftId = itemData?.giftId ?: continue
            // Whether a gift counts as new is decided per anchor by ConfigManager.
            if (ConfigManager.instance().isNewUnlockGift(anchorId, giftId)) {
                Logger.i(
                    TAG,
                    "[anchorId=$anchorId,categoryIndex=$categoryIndex] autoPlayTargetVideo start unLockAnim. $giftId(${itemData.giftName})"
                )
                view.startUnLockAnim()

                mSessionNewUnlockGiftMap[giftId] = true
            }
        }
    }

    /**
     * Scans child indexes 0 until twice onePageSize; for onePageSize 8 that is 16 indexes. A
     * missing child or one that is not a GiftItemView fails the type check.
     */
    private fun findTargetViewList(): List<GiftItemView> {
        val targetList = ArrayList<GiftItemView>()

        mRecyclerView?.run {
            (layoutManager as? GridPagerLayoutManager)?.run {
                val onePageSize = onePageSize
                val start = 0
                val currentPageIndex = currentPageIndex
                val end = onePageSize * 2
                for (i in start until end) {
                    val view = getChildAt(i)
                    //剔除左右超出RecyclerView可见区域的view
                    if (view is GiftItemView && (view.left >= 0 && view.right <= mRecyclerView!!.width)) {
                        targetList.add(view)
                    }
                }
                Logger.v(
                    TAG,
                    "[anchorId=$anchorId,categoryIndex=$categoryIndex] findTargetViewList currentPageIndex=$currentPageIndex，start=$start，end=$end，targetList.size=${targetList.size}(${targetList.joinToString { it.itemData?.giftName ?: "" }})"
                )
            }
        }

        return targetList
    }

    /**
     * Cancels the pending run first, so no animation starts after stopping.
     */
    private fun stopPlayTargetAnim() {
        mRecyclerView?.apply {
            removeCallbacks(mAutoPlayTargetAnimRunnable)
        }
        // Gifts without an id are looked up as 0 only for the log line.
        findTargetViewList().forEach { view ->
            if (ConfigManager.instance()
                    .isNewUnlockGift(anchorId, view.itemData?.giftId ?: 0L)
            ) {
                Logger.w(
                    TAG,
                    "[anchorId=$anchorId,categoryIndex=$categoryIndex] stopPlayTargetVideo ${view.itemData?.giftId}(${view.itemData?.giftName})"
                )
            }
            // Every visible cell is stopped, whether or not its gift is new.
            view.stopUnLockAnim()
        }

    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupCallbacks()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger.e(
            TAG,
            "[anchorId=$anchorId,categoryIndex=$categoryIndex] GiftBoxUnlockAutoAnimHelper onDestroy destroyCallbacks mRecyclerView=null."
        )
        destroyCallbacks()
        mDefaultOnPageChangeListener?.let { box.viewPager.removeOnPageChangeListener(it) }
        mDefaultOnPageChangeListener = null
        // With the view nulled, any later delay or stop call does nothing on it.
        mRecyclerView = null
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Logger.d(
            TAG,
            "[anchorId=$anchorId,categoryIndex=$categoryIndex] GiftBoxUnlockAutoAnimHelper onStart autoPlayTargetVideo."
        )
        delayAutoPlayTargetVideo()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Logger.w(TAG, "[anchorId=$anchorId,categoryIndex=$categoryIndex] GiftBoxUnlockAutoAnimHelper onStop stopPlayTargetVideo.")
        stopPlayTargetAnim()
        // Cleared on each stop, so the record covers only one start–stop span.
        mSessionNewUnlockGiftMap.clear()
    }

}
