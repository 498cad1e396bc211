/*
 * Shows banners as ViewPager pages, with one image view built fresh each time a page is
 * instantiated. A single runnable advances the page every ROLL_INTERVAL while the view is attached
 * and then reschedules itself. It skips a step while a bound RecyclerView is scrolling or when
 * there is at most one banner. handleBanner replaces the list and hides the whole view when the
 * list ends up empty.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Banner;

/**
 * 轮播广告位：每 5 秒翻一页，所在列表滑动时暂停；点击交给 OnBannerViewItemClickListener。
 */
public class BannerView extends FrameLayout {

    private static final long ROLL_INTERVAL = 5000;

    public interface OnBannerViewItemClickListener {
        void onItemClick(View view, Banner banner);
    }

    private final ViewPager mViewPager;
    private final List<Banner> mBanners = new ArrayList<>();
    private OnBannerViewItemClickListener mOnItemClickListener;
    /**
     * Written by the RecyclerView scroll listener and read by the roll runnable, both on the UI
     * thread.
     */
    private boolean mRefreshViewScrolling;

    private final Runnable mRollRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first: with 3 banners the pages go 0, 1, 2, 0. The
            // modulo is reached only with two or more banners, so the divisor is never zero.
            if (!mRefreshViewScrolling && mBanners.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mBanners.size());
            }
            // Rescheduled even when the step was skipped, so rolling resumes by itself once
            // scrolling stops or banners arrive.
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // A generated id gives the pager a unique id, which ViewPager needs to save and restore
        // its state.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mBanners.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself as the page key, so the view and its key
                // are the same object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Banner banner = mBanners.get(position);
                SimpleDraweeView imageView = new SimpleDraweeView(getContext());
                imageView.setImageURI(banner.url);
                // The listener is read at click time, so one set after the page was built still
                // gets the click. The banner passed is the one captured when the page was built.
                imageView.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, banner);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after
                // handleBanner each position shows the new list's banner.
                return POSITION_NONE;
            }
        });
    }

    /**
     * 所在列表滑动时不翻页
     */
    public void bindRefreshView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any non-idle state, whether dragging or settling, pauses rolling.
                mRefreshViewScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    public void setOnBannerViewItemClickListener(OnBannerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void handleBanner(List<Banner> banners) {
        // Copies into the view's own list, so later changes to the caller's list don't reach the
        // pager; null is treated as empty.
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        // With no banners the whole view is GONE, while the roll runnable keeps posting without
        // changing pages.
        setVisibility(mBanners.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed before posting, so a repeated attach never leaves two rolling loops. The first
        // roll comes one full interval after attach.
        removeCallbacks(mRollRunnable);
        postDelayed(mRollRunnable, ROLL_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while detached; the next attach starts it again.
        removeCallbacks(mRollRunnable);
        super.onDetachedFromWindow();
    }
}
