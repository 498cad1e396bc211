/*
 * Home screen: initView builds one text tab per key of MainTab.order() and selects the tab named
 * by the intent's "tab" extra. The live tab shows HomeGridPagerFragment, which is added on first
 * selection and afterwards only shown or hidden; other tabs show their title in a text view. The
 * unread count reaches that fragment on resume and through a local broadcast registered in
 * initData.
 */
package qsbk.app.remix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

import app.AppExitHelper;
import app.LaunchConfigManager;
import app.common.AppPrefs;
import app.common.ReviewChecker;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.ovo.OvoHelper;
import qsbk.app.ovo.OvoListFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.live.HomeGridPagerFragment;

/**
 * 首页：底部标签（顺序见 MainTab）；路由 /home/tab 的 extras tab 选中对应标签。直播标签为 HomeGridPagerFragment。
 */
@Route(path = "/home/tab")
public class MainActivity extends BaseActivity {

    /**
     * 以链接打开时（如 /im/list 改写成的 /home/tab?tab=message），ARouter 把这两个参数放进 extras
     */
    @Autowired
    String tab;
    @Autowired
    String subTab;

    private LinearLayout mTabBar;
    private TextView mContentTv;
    /**
     * Tab keys in bar order; child i of mTabBar is the tab for mTabs.get(i).
     */
    private List<String> mTabs;
    private int mCurrentItem;
    /**
     * Null until the live tab is first selected; every use here checks for that.
     */
    private HomeGridPagerFragment mHomeFragment;

    /**
     * PushProcessor 保存未读数后发出的本地广播
     */
    private final BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMessageUnreadCount();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mTabBar = findViewById(R.id.main_tab_bar);
        mContentTv = findViewById(R.id.main_content);
        mTabs = MainTab.order();
        for (int i = 0; i < mTabs.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text, getTheme()));
            tab.setText(getTabTitle(mTabs.get(i)));
            tab.setOnClickListener(v -> setCurrentItem(index));
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(getIntent());
    }

    @Override
    public void initData() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mUnreadReceiver, new IntentFilter("action_message_unread"));
        // 先检查更新，再获取启动配置
        LaunchConfigManager.update(this, null);
        // 主播身份确定后刷新直播标签的榜单
        OvoHelper.checkOvoAnchorStatus(() -> {
            // The callback can arrive while the live tab has never been opened, in which case
            // there is no fragment to refresh.
            if (mHomeFragment != null) {
                mHomeFragment.forceRefreshIfNeed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessageUnreadCount();
        ReviewChecker.checkReviewStateIfNeed(this, null);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadReceiver);
        super.onDestroy();
    }

    private void updateMessageUnreadCount() {
        if (mHomeFragment != null) {
            mHomeFragment.updateMessageUnreadCount(AppPrefs.INSTANCE.getMessageUnread());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
        selectTab(intent);
    }

    private void selectTab(Intent intent) {
        MainTab tab = MainTab.fromKey(intent.getStringExtra("tab"));
        // A missing or unknown key, or one absent from the configured order, selects item 0; for
        // example, "follow" with the default order gives -1 and therefore the first tab.
        int index = tab != null ? mTabs.indexOf(tab.key) : -1;
        setCurrentItem(index >= 0 ? index : 0);
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; AppExitHelper decides what back does.
        AppExitHelper.getInstance().onBackPressed(this);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * item must be a valid index into mTabs, or mTabs.get throws IndexOutOfBoundsException.
     */
    public void setCurrentItem(int item) {
        mCurrentItem = item;
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            mTabBar.getChildAt(i).setSelected(i == item);
        }
        boolean live = MainTab.fromKey(mTabs.get(item)) == MainTab.LIVE;
        mContentTv.setVisibility(live ? View.GONE : View.VISIBLE);
        mContentTv.setText(getTabTitle(mTabs.get(item)));
        if (live && mHomeFragment == null) {
            mHomeFragment = new HomeGridPagerFragment();
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // this method returns.
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, mHomeFragment).commitNow();
        } else if (mHomeFragment != null) {
            if (live) {
                getSupportFragmentManager().beginTransaction().show(mHomeFragment).commitNow();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mHomeFragment).commitNow();
            }
        }
    }

    /**
     * 1v1 入口：到直播标签的 1v1 页
     */
    public void startOvoDistinguishGender() {
        int liveIndex = mTabs.indexOf(MainTab.LIVE.key);
        if (liveIndex >= 0) {
            setCurrentItem(liveIndex);
        }
        if (mHomeFragment == null || mHomeFragment.mViewPager == null) {
            return;
        }
        // Moves the pager to the first OvoListFragment among the fragment's pages; nothing happens
        // when there is none.
        for (int i = 0; i < mHomeFragment.mTabFragments.size(); i++) {
            if (mHomeFragment.mTabFragments.get(i) instanceof OvoListFragment) {
                mHomeFragment.mViewPager.setCurrentItem(i);
                return;
            }
        }
    }

    private String getTabTitle(String key) {
        MainTab tab = MainTab.fromKey(key);
        if (tab == MainTab.MESSAGE) {
            return getString(R.string.main_tab_message);
        } else if (tab == MainTab.MINE) {
            return getString(R.string.main_tab_mine);
        }
        // Any key other than message or mine, including follow, rank and keys no MainTab knows,
        // gets the live title.
        return getString(R.string.main_tab_live);
    }
}
