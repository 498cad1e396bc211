/*
 * Builds one ViewPager page per gift category held in the LiveGiftBox's mItems list, filling each
 * page with a paged RecyclerView of that category's gifts from getGiftList(position). A DotView on
 * the page follows that grid's page index and page count through the layout manager's listener.
 * The LiveGiftBox is shared by every page: it supplies the data, receives gift item clicks and
 * drives the unlock animation helper. Pages are never reused, so a data change or a new gift type
 * is shown by rebuilding them.
 */
package app.live.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.gift.helper.LiveGiftBoxUnlockAutoAnimHelper;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

import app.common.AppRuntime;
import app.common.Logger;

public class GiftBoxPagerAdapter extends PagerAdapter {
    private static final String TAG = "gift";
    /**
     * Shared by every page: it supplies the category list and per-page gift lists, and is the
     * click listener for every GiftBoxAdapter.
     */
    private final LiveGiftBox liveGiftBox;
    /**
     * Copied into each GiftBoxAdapter only when its page is built, so setGiftType reaches existing
     * pages only after they are re-instantiated.
     */
    private int mGiftType;


    public GiftBoxPagerAdapter(LiveGiftBox liveGiftBox, int giftType) {
        this.liveGiftBox = liveGiftBox;
        this.mGiftType = giftType;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Logger.d(TAG, "destroyItem " + position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The count follows mItems directly, so that list must change together with a
        // notifyDataSetChanged call.
        return liveGiftBox.mItems.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions get an empty title instead of throwing; elements of mItems are
        // cast to GiftCategory.
        if (position < 0 || position >= liveGiftBox.mItems.size())
            return "";
        return ((GiftCategory) liveGiftBox.mItems.get(position)).name;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
        // which is how new lists or a new gift type appear.
        return PagerAdapter.POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Logger.d(TAG, "instantiateItem position=" + position);
        // Inflated without a parent because the view is added to the container explicitly below
        // and removed again in destroyItem.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.live_gift_box_item, null);
        view.setTag(position);
        final DotView dotView = view.findViewById(R.id.dot_view);
        dotView.setDotNormal(R.drawable.live_giftbox_dot_normal);
        dotView.setDotSelected(R.drawable.live_giftbox_dot_selected);
        GridPagerLayoutManager giftBoxManager = new GridPagerLayoutManager(2, 4, 1);
        giftBoxManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelect(int pageIndex) {
                // Posting defers the dot change to the view's message queue instead of running it
                // inside the layout manager's callback.
                dotView.post(() -> dotView.setSelectedDot(pageIndex));
            }

            @Override
            public void onPageSizeChanged(int pageSize) {
                dotView.post(() -> dotView.setDotCount(pageSize));
            }
        });
        List<Object> itemList = liveGiftBox.getGiftList(position);
        GiftBoxAdapter giftAdapter = new GiftBoxAdapter(container.getContext(), itemList);
        giftAdapter.setOnGiftItemClickListener(liveGiftBox);
        giftAdapter.setGiftType(mGiftType);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setTag(position);
        recyclerView.setLayoutManager(giftBoxManager);
        recyclerView.setAdapter(giftAdapter);
        recyclerView.setHasFixedSize(true);
        giftAdapter.attachRecyclerView(recyclerView);
        AppRuntime.weakenRecyclerViewAnimations(recyclerView);
        GridPagerSnapHelper gridPagerSnapHelper = new GridPagerSnapHelper();
        gridPagerSnapHelper.attachToRecyclerView(recyclerView);

        // Attaches the unlock auto-animation to this page's RecyclerView, keyed by the category
        // position.
        LiveGiftBoxUnlockAutoAnimHelper.of(liveGiftBox, recyclerView, position);

        // The inflated view itself is the page key returned to the pager, which isViewFromObject
        // matches by identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setGiftType(int giftType) {
        this.mGiftType = giftType;
    }
}
