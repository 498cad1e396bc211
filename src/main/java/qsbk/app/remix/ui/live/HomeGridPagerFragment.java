package qsbk.app.remix.ui.live;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import indicator.PagerTitleView;

import session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import qsbk.app.live.ui.fragment.LiveRankFragment;
import qsbk.app.ovo.OvoHelper;
import qsbk.app.ovo.OvoListFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.MainTab;
import qsbk.app.remix.ui.message.ChatListActivity;

import app.common.AppPrefs;
import app.common.AppInfo;
import app.common.Logger;
import app.common.CollectionUtils;
import app.common.PackageUtil;
import util.StringUtils;

import app.AccountManager;

import tracker.ClickAgent;

public class HomeGridPagerFragment extends BaseGridPagerFragment {
    private static final String TAG = "HomeGridPagerFragment";

    private boolean mUseDefTabConfig;

    private int mDefPageIndex = 0;
    private boolean mDefPageIndexSet = false;

    private int mOvoListIndex = -1;

    // 远程配置中有页面的tab
    private static final List<String> REMOTE_TAB_KEYS = Arrays.asList("follow", "hot", "new", "audio", "1v1", "rank");

    @NonNull
    @Override
    public List<BaseFragment> getTabFragments() {
        List<BaseFragment> fragments;
        mOvoListIndex = -1;

        if (mUseDefTabConfig) {
            fragments = getDefTabFragments();
        } else {
            fragments = getRemoteTabFragments();
            if (CollectionUtils.isNullOrEmpty(fragments)) {
                mUseDefTabConfig = true;
                fragments = getDefTabFragments();
            }
        }

        return fragments;
    }

    // 默认tab列表
    private List<BaseFragment> getDefTabFragments() {
        List<BaseFragment> list = new ArrayList<>();
        // 关注
        if (isShowTabList(MainTab.FOLLOW)) {
            list.add(new LiveFollowFragment());
        }
        // 热门
        mDefPageIndex = list.size(); // 热门
        list.add(new LiveListFragment());
        // 新人
        if (PackageUtil.isPackageRemix(getContext())) {
            // 新人
            list.add(new NewLiveListFragment());
            // 声恋
            if (isShowAudioList()) {
                if (AppPrefs.INSTANCE.getDatingIsAudio()) {
                    list.add(new AudioListFragment());
                } else {
                    // ovo语音房
                    mOvoListIndex = list.size(); // 声恋
                    list.add(newOvoListFragment());
                }
            }
        } else {
            // 声恋
            if (isShowAudioList()) {
                // ovo语音房
                mOvoListIndex = list.size(); // 声恋
                list.add(newOvoListFragment());
            }
            // 新人
            list.add(new NewLiveListFragment());
        }

        // 主播榜单 只有remix 才添加这个fragment
        if (PackageUtil.isPackageRemix(getContext())
                && isShowTabList(MainTab.RANK)
                && isLiveRankGone()) {
            list.add(new LiveRankFragment());
        }

        return list;
    }

    // 远程配置的tab列表
    private List<BaseFragment> getRemoteTabFragments() {
        JSONArray jsonArray = getTopIndexConfig();
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<BaseFragment> list = new ArrayList<>();

        mDefPageIndexSet = false;
        int liveListIndex = -1;

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String key = object.optString("key");
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(object.optString("name")) || !REMOTE_TAB_KEYS.contains(key)) {
                continue;
            }
            // 是否是默认展示的页面
            if (object.optInt("selected") == 1) {
                mDefPageIndex = list.size();
                mDefPageIndexSet = true;
            }
            // 关注 语音 直播 新人 榜单
            switch (key) {
                case "follow":
                    // 关注
                    list.add(new LiveFollowFragment());
                    break;
                case "hot":
                    // 直播
                    liveListIndex = list.size();
                    list.add(new LiveListFragment());
                    break;
                case "new":
                    // 新人
                    list.add(new NewLiveListFragment());
                    break;
                case "audio":
                    // 声恋
                    if (PackageUtil.isPackageRemix(getContext())) {
                        if (AppPrefs.INSTANCE.getDatingIsAudio()) {
                            list.add(new AudioListFragment());
                        } else {
                            // ovo语音房
                            list.add(newOvoListFragment());
                        }
                    } else {
                        list.add(new AudioListFragment());
                    }
                    break;
                case "1v1":
                    // 声恋
                    mOvoListIndex = list.size(); // 声恋
                    list.add(newOvoListFragment());
                    break;
                case "rank":
                    list.add(new LiveRankFragment());
                    break;
            }
        }
        // 没有默认页面，使用热门页面
        if (!mDefPageIndexSet && liveListIndex != -1) {
            mDefPageIndex = liveListIndex;
        }

        return list;
    }

    @Override
    public List<String> getTabStrings() {
        List<String> tabs;

        if (mUseDefTabConfig) {
            tabs = getDefTabStrings();
        } else {
            tabs = getRemoteTabStrings();
            if (CollectionUtils.isNullOrEmpty(tabs)) {
                mUseDefTabConfig = true;
                tabs = getDefTabStrings();
            }
        }

        return tabs;
    }

    // 默认tab字符串
    private List<String> getDefTabStrings() {
        List<String> list = new ArrayList<>();
        if (isShowTabList(MainTab.FOLLOW)) {
            list.add(getString(R.string.grid_pager_follow));
        }
        list.add(getString(R.string.grid_pager_live));
        if (PackageUtil.isPackageRemix(getContext())) {
            list.add(getString(R.string.grid_pager_live_new));
            if (isShowAudioList()) {
                list.add(getString(R.string.grid_pager_audio));
            }
        } else {
            if (isShowAudioList()) {
                list.add(getString(R.string.grid_pager_audio));
            }
            list.add(getString(R.string.grid_pager_live_new));
        }

        // remix显示榜单
        if (PackageUtil.isPackageRemix(getContext())
                && isShowTabList(MainTab.RANK)
                && isLiveRankGone()) {
            list.add(getString(R.string.live_rank));
        }

        return list;
    }

    // 远程配置的tab字符串
    private List<String> getRemoteTabStrings() {
        JSONArray jsonArray = getTopIndexConfig();
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<String> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            String key = jsonObject.optString("key");
            String name = jsonObject.optString("name");

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name) || !REMOTE_TAB_KEYS.contains(key)) {
                continue;
            }

            list.add(name);
        }

        return list;
    }

    // 数据改变 刷新榜单的显示
    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        updatePage();
        if (isVisibleToUser()) {
            updateRank();
        }
    }

    // tab数量变化时 重建页面
    private void updatePage() {
        if (isVisibleToUser()
                && mViewPager != null
                && mViewPager.getAdapter() != null
                && mTabFragments != null
                && mTabFragments.size() != 0) {
            if (getTabStrings().size() != mTabFragments.size()) {
                mPageItemPosition = -2;
                mTabFragments.clear();
                mTabFragments.addAll(getTabFragments());
                mPagerTitleViewMap.clear();
                mViewPager.getAdapter().notifyDataSetChanged();
                mCommonNavigator.notifyDataSetChanged();
                mViewPager.setCurrentItem(defaultShowPage());
                Logger.d(TAG, "updatePage: data have changed, notify");
            } else {
                mPageItemPosition = -1;
                Logger.d(TAG, "updatePage: reset type of item position");
            }
            return;
        }
        Logger.d(TAG, "updatePage: isVisibleToUser() is false or mViewPager have not be initialized, return");
    }

    @Override
    public PagerTitleView getPagerTitleView(int index) {
        boolean relayout = mTabFragments == null || mTabFragments.size() <= 4;

        // 超过4页的page 不需要重新布局
        PagerTitleView titleView = super.getPagerTitleView(index);
        if (titleView instanceof ScaleTransitionPagerTitleView) {
            ((ScaleTransitionPagerTitleView) titleView).setRelayout(relayout);
        }

        return titleView;
    }

    private TextView mUnreadMsgTv;
    private View mLiveRankFl, mOvoRankSdv;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_grid_pager;
    }

    @Override
    public void initView() {
        super.initView();

        // 榜单
        updateRank();

        // 消息
        mUnreadMsgTv = findViewById(R.id.home_grid_pager_frag_tv_unread_msg);
        View sdvMsg = findViewById(R.id.home_grid_pager_frag_sdv_msg);
        sdvMsg.setOnClickListener(v -> {
            ClickAgent.onClick(v);
            startActivity(ChatListActivity.class);
        });

        // 显示消息
        if (MainTab.MESSAGE.index() == -1) {
            sdvMsg.setVisibility(View.VISIBLE);
            // 显示 消息时 才考虑隐藏榜单
            setRankVisible(false, false);
        }
    }

    @Override
    public void initData() {
        super.initData();

        // 直播榜单是否显示
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateRankVisible();
            }
        });
    }

    @Override
    public int defaultShowPage() {
        if (!mDefPageIndexSet
                && mOvoListIndex > -1
                && PackageUtil.isPackageMajia(getContext())
                && AppPrefs.INSTANCE.getLaunchTabOvoDefaultShowOfBoolean()) {
            return mOvoListIndex;
        }
        return mDefPageIndex;
    }

    private void updateRank() {
        // 直播排行榜
        mLiveRankFl = findAndBindClick(R.id.home_grid_pager_frag_fl_live_rank, v -> {
            ClickAgent.onClick(v);
            UserSession.get().toLiveRank(getActivity());
        });

        // 声恋排行榜
        mOvoRankSdv = findAndBindClick(R.id.home_grid_pager_frag_sdv_ovo_rank, v -> {
            ClickAgent.onClick(v);
            UserSession.get().toCharmRank(getActivity());
        });

        updateRankVisible();
    }

    // 更新榜单显示区域
    private void updateRankVisible() {
        boolean nonDevOrRemix = !StringUtils.equals(AppInfo.getChannel(), new CharSequence[]{"dev", "remix"});
        boolean isOvo = getCurrentPageFragment() instanceof OvoListFragment;

        boolean ovoRank = OvoHelper.isAnchor() && nonDevOrRemix && isOvo;
        boolean liveRank = !ovoRank;
        setRankVisible(liveRank, ovoRank);
    }

    private void setRankVisible(boolean liveRankVisible, boolean ovoRankVisible) {
        boolean openLiveRank = AppPrefs.INSTANCE.getConfigGiftRankOn() == 1;

        setGone(mLiveRankFl, openLiveRank && liveRankVisible);
        setGone(mOvoRankSdv, ovoRankVisible);
    }

    private boolean isLiveRankGone() {
        return mLiveRankFl == null || mLiveRankFl.getVisibility() != View.VISIBLE;
    }

    // 更新消息的未读小红点
    public void updateMessageUnreadCount(int count) {
        if (isDetached()) {
            return;
        }

        if (mUnreadMsgTv != null) {
            if (AccountManager.getInstance().isLogin() && count > 0) {
                mUnreadMsgTv.setText(String.valueOf(Math.min(count, 99)));
                mUnreadMsgTv.setVisibility(View.VISIBLE);
            } else {
                mUnreadMsgTv.setVisibility(View.GONE);
            }
        }
    }

    private JSONArray getTopIndexConfig() {
        // 没有接口返回不能使用远程配置
        boolean hasUpdateV2 = AppPrefs.INSTANCE.getLaunchV2();
        if (!hasUpdateV2) {
            Logger.d(TAG, "getTopIndexConfig: hasUpdateV2 is false, return null");
            return null;
        }

        String json = AppPrefs.INSTANCE.getLaunchTopIndex();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    // 是否展示tab标签
    private boolean isShowTabList(MainTab mainTab) {
        return mainTab != null && mainTab.index() == -1;
    }

    // 是否展示声恋标签
    private boolean isShowAudioList() {
        // 没有接口返回
        boolean hasUpdateV2 = AppPrefs.INSTANCE.getLaunchV2();
        if (!hasUpdateV2) {
            return true;
        }

        // 其他情况按后端指令处理
        return AppPrefs.INSTANCE.getLaunchAudioListShowOfBoolean();
    }

    private BaseFragment newOvoListFragment() {
        return new OvoWithIMFragment();
    }

    public void updateFollowUnread(boolean hasUnread) {
        setPagerTitleRedDotVisible(LiveFollowFragment.class, hasUnread);
    }
}
