/*
 * Serves a fixed list of fragments to a view pager through FragmentStatePagerAdapter, with each
 * page title taken from a parallel list of names at the same index. The page count follows the
 * fragment list, so the title list must be at least as long.
 */
package qsbk.app.stream.bytedance.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> names) {
        super(fm);
        mFragments = fragments;
        mTitles = names;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public @NonNull
    Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
