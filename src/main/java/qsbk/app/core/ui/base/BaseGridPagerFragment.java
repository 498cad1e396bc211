/*
 * Builds a tabbed screen from two lists the subclass supplies: the fragments become ViewPager
 * pages and the strings become titles in a CommonNavigator added to the indicator container. Title
 * views are made on demand and cached by index in mPagerTitleViewMap. The page listener walks that
 * map to move the selected state, and setPagerTitleRedDotVisible uses it to mark tabs. Clicking
 * the current tab forwards to that page's onTabClick; any other tab switches pages. When the outer
 * fragment is shown again, the current page is refreshed too.
 */
package qsbk.app.core.ui.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import indicator.PagerTitleView;
import qsbk.app.core.R;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import tab.TabClickListener;

/**
 * 顶部标签 + ViewPager 的页面基类：页面与标题由子类给出，只有当前页处于 resume。
 * 布局需含 grid_pager_indicator（标签栏容器）与 grid_pager_view_pager。
 */
public abstract class BaseGridPagerFragment extends BaseFragment {

    public ViewPager mViewPager;
    /**
     * Filled once in initView from getTabFragments. The adapter, navigator and title lookups all
     * index into it, so its order is the tab order.
     */
    public final List<BaseFragment> mTabFragments = new ArrayList<>();
    /**
     * 适配器 getItemPosition 的返回值，页面重建时为 POSITION_NONE
     */
    public int mPageItemPosition = PagerAdapter.POSITION_UNCHANGED;
    public final Map<Integer, PagerTitleView> mPagerTitleViewMap = new HashMap<>();
    public CommonNavigator mCommonNavigator;

    @NonNull
    public abstract List<BaseFragment> getTabFragments();

    public abstract List<String> getTabStrings();

    public int defaultShowPage() {
        return 0;
    }

    @Override
    public void initView() {
        mTabFragments.addAll(getTabFragments());
        mViewPager = findViewById(R.id.grid_pager_view_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT caps off-screen pages at STARTED. As a result only
        // the shown page is resumed, and its BaseFragment.onResume refresh fires when it becomes
        // current.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Each fragment instance gets its own id. After the list is replaced,
                // FragmentPagerAdapter therefore does not reattach an old fragment it cached under
                // the same position's tag.
                return System.identityHashCode(mTabFragments.get(position));
            }

            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return mPageItemPosition;
            }
        });
        mCommonNavigator = new CommonNavigator(getContext());
        mCommonNavigator.setAdapter(new CommonNavigator.Adapter() {
            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public View getTitleView(int index) {
                // The same index returns the cached view, so selection and red-dot state set
                // earlier apply to what the navigator shows.
                PagerTitleView titleView = getPagerTitleView(index);
                List<String> titles = getTabStrings();
                View view = (View) titleView;
                // Text is set only when the title view is a TextView and a title exists for that
                // index. A title list shorter than the fragment list leaves the later tabs blank.
                if (view instanceof android.widget.TextView && titles != null && index < titles.size()) {
                    ((android.widget.TextView) view).setText(titles.get(index));
                }
                // Sets the starting selection, since onPageSelected fires only on later page
                // changes.
                titleView.onSelected(index == mViewPager.getCurrentItem());
                view.setOnClickListener(v -> onTitleClick(index));
                return view;
            }
        });
        ((ViewGroup) findViewById(R.id.grid_pager_indicator)).addView(mCommonNavigator,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only title views already cached are updated; one not built yet gets its state in
                // getTitleView.
                for (Map.Entry<Integer, PagerTitleView> entry : mPagerTitleViewMap.entrySet()) {
                    entry.getValue().onSelected(entry.getKey() == position);
                }
            }
        });
        // Jumps to the start page without animation. If the page changes, onPageSelected updates
        // the title views.
        mViewPager.setCurrentItem(defaultShowPage(), false);
    }

    private void onTitleClick(int index) {
        // Tapping the tab already shown reaches the page only if it implements TabClickListener;
        // otherwise the tap does nothing.
        if (mViewPager.getCurrentItem() == index) {
            Fragment fragment = getCurrentPageFragment();
            if (fragment instanceof TabClickListener) {
                ((TabClickListener) fragment).onTabClick();
            }
        } else {
            mViewPager.setCurrentItem(index);
        }
    }

    public PagerTitleView getPagerTitleView(int index) {
        PagerTitleView titleView = mPagerTitleViewMap.get(index);
        if (titleView == null) {
            titleView = new ScaleTransitionPagerTitleView(getContext());
            mPagerTitleViewMap.put(index, titleView);
        }
        return titleView;
    }

    public BaseFragment getCurrentPageFragment() {
        if (mViewPager == null) {
            return null;
        }
        int item = mViewPager.getCurrentItem();
        // Returns null before initView and for an index outside the list, such as when there are
        // no pages.
        return item >= 0 && item < mTabFragments.size() ? mTabFragments.get(item) : null;
    }

    /**
     * Marks every tab whose fragment is an instance of clazz, subclasses included, building title
     * views that don't exist yet.
     */
    public void setPagerTitleRedDotVisible(Class<? extends Fragment> clazz, boolean visible) {
        for (int i = 0; i < mTabFragments.size(); i++) {
            if (clazz.isInstance(mTabFragments.get(i))) {
                getPagerTitleView(i).setRedDotVisible(visible);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Besides this fragment's own refresh from the base call, the current page is refreshed
        // too when it reports itself visible.
        BaseFragment current = getCurrentPageFragment();
        if (!hidden && current != null && current.isVisibleToUser()) {
            current.forceRefreshIfNeed();
        }
    }
}
