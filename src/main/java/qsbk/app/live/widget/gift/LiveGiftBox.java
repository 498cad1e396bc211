/*
 * Live-room gift panel that adds a ViewPager to the base panel, with one page per gift category
 * from the config. mItems holds the categories in config order. getGiftList turns one category's
 * gift ids into the gifts the config knows.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.live.gift.GiftBoxPagerAdapter;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.live.R;

/**
 * 直播间礼物面板：每个礼物分类一页。
 */
public class LiveGiftBox extends GiftBox {

    // set in initView, which runs from the super constructor before field initializers
    public List<Object> mItems;
    private ViewPager mViewPager;

    public LiveGiftBox(Context context) {
        super(context);
    }

    public LiveGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_gift_box;
    }

    @Override
    public void initView(Context context) {
        // The base initView inflates the layout first, so view_pager exists for the lookup below.
        super.initView(context);
        mViewPager = findViewById(R.id.view_pager);
        mItems = new ArrayList<>();
        List<GiftCategory> categories = getConfigInstance().getGiftCategories();
        // With no categories the pager has no items.
        if (categories != null) {
            mItems.addAll(categories);
        }
        mViewPager.setAdapter(new GiftBoxPagerAdapter(this, 1));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * 第 position 个分类中配置里有的礼物。
     */
    public List<Object> getGiftList(int position) {
        List<Object> gifts = new ArrayList<>();
        // position must index mItems, and every entry is a GiftCategory because only categories
        // are added.
        GiftCategory category = (GiftCategory) mItems.get(position);
        if (category.giftIds != null) {
            for (Long giftId : category.giftIds) {
                // Ids the config doesn't know are skipped, and order follows giftIds: ids 3, 7, 9
                // with 7 unknown give gifts 3 and 9.
                GiftData giftData = getConfigInstance().getGiftDataById(giftId);
                if (giftData != null) {
                    gifts.add(giftData);
                }
            }
        }
        return gifts;
    }
}
