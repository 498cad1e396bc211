/*
 * Gives all three page callbacks empty default bodies, so an implementer overrides only the ones
 * it needs, such as onPageSelected alone.
 */
package qsbk.app.core.ext;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager page listener whose callbacks all do nothing unless overridden.
 */
public interface DefaultOnPageChangeListener extends ViewPager.OnPageChangeListener {

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    default void onPageSelected(int position) {
    }

    @Override
    default void onPageScrollStateChanged(int state) {
    }
}
