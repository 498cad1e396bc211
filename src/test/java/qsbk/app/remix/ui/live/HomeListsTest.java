/*
 * Robolectric tests of the main screen's live tab against the stub RemixServer that AppHost.Server
 * runs for each test. They cover the top tabs built from the launch-top-index preference; the hot,
 * newest and follow lists with their paging, extra rows and click positions; the rank and message
 * entries; retry after a failed load; list autoplay; and the start-live entry. setUp stores a
 * three-tab index before any screen is built, and tearDown puts the channel back. The helpers find
 * the HomeGridPagerFragment, wait for the current page's data and fetch a bound item view.
 */
package qsbk.app.remix.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.AccountManager;
import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.ConfigManager;
import livecache.LiveCache;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.ovo.OvoHelper;
import qsbk.app.live.ui.cover.LiveCoverActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.stream.widget.LiveStartUpDialog;
import qsbk.app.stream.widget.player.AutoPlayVideoView;
import stubserver.RemixServer;

/** H1-H6: the main screen's live tab, its lists on the server stand-in, the start-live entry. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Three keys (follow, hot, new) with hot marked selected, so the pager is expected to hold
     * three tabs and open on index 1.
     */
    private static final String TOP_INDEX = "[{\"key\":\"follow\",\"name\":\"关注\",\"selected\":0},"
            + "{\"key\":\"hot\",\"name\":\"直播\",\"selected\":1},{\"key\":\"new\",\"name\":\"新人\",\"selected\":0}]";

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Before
    public void setUp() {
        // Both prefs are written before any test builds a screen, so every MainActivity reads this
        // tab set unless a test overwrites it first.
        AppPrefs.INSTANCE.setLaunchV2(true);
        AppPrefs.INSTANCE.setLaunchTopIndex(TOP_INDEX);
    }

    @After
    public void tearDown() {
        // Some tests switch the channel to "oppo" to leave the dev channel; this puts it back to
        // "remix" for the next test.
        AppInfo.setChannelIfNeed("remix");
    }

    private static HomeGridPagerFragment home(Activity main) {
        return (HomeGridPagerFragment) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private static BaseLiveListFragment loadedPage(Activity main) {
        BaseLiveListFragment page = (BaseLiveListFragment) home(main).getCurrentPageFragment();
        // Fails unless the page selected at this moment gets data within 5000 ms.
        assertTrue(AppHost.runUntil(() -> !page.mData.isEmpty(), 5000));
        return page;
    }

    private static View itemView(BaseLiveListFragment page, int position) {
        // The holder is null when that position isn't laid out, which is why the tests scroll and
        // run AppHost before asking for it.
        RecyclerView.ViewHolder holder = page.mRecyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    @Test
    public void mainScreenShowsHotListWithPageOneExtrasAndPopup() throws Exception {
        AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
        // The privacy flag and the sign-in are set before the splash starts. The activity the
        // splash starts next is taken as the main screen.
        mServer.signInOneKey("13800000001");
        AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        Activity main = AppHost.start(AppHost.runUntilNextActivity(5000));

        HomeGridPagerFragment home = home(main);
        assertEquals(3, home.mTabFragments.size());
        assertTrue(home.getCurrentPageFragment() instanceof LiveListFragment);
        LiveListFragment hot = (LiveListFragment) loadedPage(main);
        // 10 lives of page 1, the 1v1 entry at the server's index 2, the recommend row at 4
        assertEquals(12, hot.mData.size());
        assertTrue(hot.mData.get(2).isOvoEntryType());
        assertTrue(hot.mData.get(4).isRcmdLiveType());
        assertEquals(3, hot.mData.get(4).getListItem().list.size());
        assertEquals(1, hot.mBanners.size());
        // 13 adapter items for 12 data rows, because of a header at adapter position 0.
        assertEquals(13, hot.mAdapter.getItemCount());
        // The first data row is a live with id 5001; the entry rows come after it, at 2 and 4.
        assertEquals(5001, hot.mData.get(0).getVideo().id);
        assertTrue(AppHost.visibleTexts(main).contains("小鹿唱歌"));

        // the start-up popup request: a popup page and the open-screen pictures for the next splash
        // (beside the upgrade dialog that the main screen's upgrade check shows)
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LiveStartUpDialog && d.isShowing()), 5000));
        assertTrue(AppPrefs.INSTANCE.getOpenScreen().contains("splash/1.png"));
    }

    @Test
    public void topTabsRankButtonsAndMessageEntryFollowTheConfig() throws Exception {
        // the seeded 1v1 anchor, outside the dev channels
        mServer.signInOneKey("13800000001");
        AppInfo.setChannelIfNeed("oppo");
        // Only live and mine are in the bottom tabs.
        AppPrefs.INSTANCE.setLaunchTabOrder("[\"live\",\"mine\"]");
        // the app config turns the live rank on
        ConfigManager.instance().updateConfigInfo(true);
        // The rank flag arrives after the config request, so the test waits for it before writing
        // a top index with a rank tab and building MainActivity.
        assertTrue(AppHost.runUntil(() -> AppPrefs.INSTANCE.getConfigGiftRankOn() == 1, 3000));
        // Hot, 1v1 (selected) and rank: the pager should open on 1, with an OvoWithIMFragment
        // there and a LiveRankFragment at 2.
        AppPrefs.INSTANCE.setLaunchTopIndex("[{\"key\":\"hot\",\"name\":\"直播\"},{\"key\":\"1v1\",\"name\":\"1v1\",\"selected\":1},"
                + "{\"key\":\"rank\",\"name\":\"榜单\"}]");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeGridPagerFragment home = home(main);
        assertTrue(home.mTabFragments.get(1) instanceof OvoWithIMFragment);
        assertTrue(home.mTabFragments.get(2) instanceof qsbk.app.live.ui.fragment.LiveRankFragment);
        assertEquals(1, home.mViewPager.getCurrentItem());

        // no message tab at the bottom: the message entry sits on the live tab, its badge capped at 99
        View msg = main.findViewById(R.id.home_grid_pager_frag_sdv_msg);
        assertEquals(View.VISIBLE, msg.getVisibility());
        home.updateMessageUnreadCount(120);
        assertEquals("99", ((android.widget.TextView) main.findViewById(R.id.home_grid_pager_frag_tv_unread_msg)).getText().toString());
        msg.performClick();
        assertEquals(qsbk.app.remix.ui.message.ChatListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the main screen's anchor check: the anchor sees the charm rank on the 1v1 page, the live rank elsewhere
        View ovoRank = main.findViewById(R.id.home_grid_pager_frag_sdv_ovo_rank);
        // The charm rank button turns visible only after the anchor check, so the test polls for
        // up to 3 s before asserting that the user is an anchor.
        assertTrue(AppHost.runUntil(() -> ovoRank.getVisibility() == View.VISIBLE, 3000));
        assertTrue(OvoHelper.isAnchor());
        View liveRank = main.findViewById(R.id.home_grid_pager_frag_fl_live_rank);
        assertEquals(View.GONE, liveRank.getVisibility());
        // Moving from the 1v1 page to hot swaps which rank button is visible.
        home.mViewPager.setCurrentItem(0);
        assertEquals(View.VISIBLE, liveRank.getVisibility());
        liveRank.performClick();
        Intent rank = shadowOf(main).getNextStartedActivity();
        // The rank intent is kept and fed to LiveRankActivity further down.
        assertEquals("live", rank.getStringExtra("type"));

        // the hot list's 1v1 entry leads to the 1v1 page
        LiveListFragment hot = (LiveListFragment) loadedPage(main);
        // Gives the page time to lay out its rows before itemView looks one up.
        AppHost.run(100);
        // Adapter position 3 is data index 2, the 1v1 entry, because of the header at 0. The tap
        // moves the pager to the 1v1 tab.
        itemView(hot, 3).performClick();
        assertEquals(1, home.mViewPager.getCurrentItem());

        // the rank screen lists the lives by viewers
        Activity rankActivity = Robolectric.buildActivity(qsbk.app.live.ui.LiveRankActivity.class, rank).setup().get();
        BaseLiveListFragment list = (BaseLiveListFragment) ((FragmentActivity) rankActivity).getSupportFragmentManager()
                .findFragmentById(R.id.live_rank_container);
        assertTrue(AppHost.runUntil(() -> !list.mData.isEmpty(), 5000));
        // The rank list, ordered by viewers, also starts with live 5001.
        assertEquals(5001, list.mData.get(0).getVideo().id);
    }

    @Test
    public void remoteTabsWithoutAPageOrANameMakeNoTab() throws Exception {
        // an unknown key, though selected, and a nameless entry: each title stays on its page, the hot page first
        AppPrefs.INSTANCE.setLaunchTopIndex("[{\"key\":\"follow\",\"name\":\"关注\"},{\"key\":\"game\",\"name\":\"游戏\",\"selected\":1},"
                + "{\"key\":\"new\",\"name\":\"\"},{\"key\":\"hot\",\"name\":\"直播\"}]");
        HomeGridPagerFragment home = new HomeGridPagerFragment();
        List<qsbk.app.core.ui.base.BaseFragment> pages = home.getTabFragments();
        // Kept titles: follow and hot. The selected game key has no page, and the new entry has an
        // empty name.
        assertEquals(List.of("关注", "直播"), home.getTabStrings());
        assertEquals(2, pages.size());
        // Although the selected entry was dropped, the default page index must still land on the
        // hot LiveListFragment.
        assertTrue(pages.get(home.defaultShowPage()) instanceof LiveListFragment);
    }

    @Test
    public void secondPageLoadsAndTapOpensTheRoomWithItsSwitchList() throws Exception {
        mServer.signInOneKey("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        LiveListFragment hot = (LiveListFragment) loadedPage(main);

        // Scrolling to the last item is what triggers the page 2 load.
        hot.mRecyclerView.scrollToPosition(hot.mAdapter.getItemCount() - 1);
        // filterLives keeps live rows only: 10 from page 1 plus 4 from page 2 gives 14. With the
        // two entry rows, mData holds 16.
        assertTrue(AppHost.runUntil(() -> hot.mPage == 2 && NewestAdapter.filterLives(hot.mData).size() == 14, 5000));
        // page 2 adds lives only
        assertEquals(16, hot.mData.size());

        hot.mRecyclerView.scrollToPosition(0);
        AppHost.run(100);
        // Adapter position 1 is data index 0, live 5001, and it is reported as live_click_position
        // 1.
        itemView(hot, 1).performClick();
        Intent room = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5001, ((CommonVideo) room.getSerializableExtra("live")).id);
        assertEquals("livelist", room.getStringExtra("from"));
        assertEquals(1, new JSONObject(room.getStringExtra("extra_json_data")).getInt("live_click_position"));
        // The switch list holds the 14 lives from both pages without the entry rows, and the
        // tapped live becomes current.
        assertEquals(14, LiveCache.getSwitchLives().size());
        assertEquals(5001, LiveCache.getCurrent().id);

        // the main screen, with its live tab's fragments, stops under the room and comes back when it closes
        controller.pause().stop();
        controller.restart().resume();
        // The hot page must resume together with its host after the restart.
        assertTrue(hot.isResumed());
    }

    @Test
    public void statPositionsSkipTheRecommendRowAndARecommendJoinsTheSwitchList() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveListFragment hot = (LiveListFragment) loadedPage(main);
        // header at 0: adapter positions count from 1; past the row (data index 4 = adapter 5) one less
        assertEquals(1, hot.getStatLivePosition(1));
        // A worked case: adapter 6 is data index 5, just past the recommend row at data 4, so 6 −
        // 1 = 5.
        assertEquals(5, hot.getStatLivePosition(6));

        // Adapter 5 holds the recommend row (data index 4).
        hot.mRecyclerView.scrollToPosition(5);
        AppHost.run(100);
        RecyclerView row = itemView(hot, 5).findViewById(R.id.rcmd_list);
        // Taps the row's second recommended live, at inner position 1.
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent room = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("recommendlist", room.getStringExtra("from"));
        List<CommonVideo> lives = LiveCache.getSwitchLives();
        // 11 = page 1's 10 lives plus the tapped recommend live 5013, which is expected at index 4
        // and as the current live.
        assertEquals(11, lives.size());
        assertEquals(5013, lives.get(4).id);
        assertEquals(5013, LiveCache.getCurrent().id);
    }

    @Test
    public void newestTabListsNewestFirstFromPositionOne() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 of the setUp tab set is the "new" tab.
        home(main).mViewPager.setCurrentItem(2);
        BaseLiveListFragment newest = loadedPage(main);
        assertTrue(newest instanceof NewLiveListFragment);
        // created_at decides the order; no header, no extra rows
        assertEquals(5014, newest.mData.get(0).getVideo().id);
        assertEquals(10, newest.mAdapter.getItemCount());

        AppHost.run(100);
        itemView(newest, 0).performClick();
        Intent room = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("newlist", room.getStringExtra("from"));
        // Adapter position 0 is still reported as live_click_position 1, so the position sent
        // counts from 1 on this list too.
        assertEquals(1, new JSONObject(room.getStringExtra("extra_json_data")).getInt("live_click_position"));
    }

    @Test
    public void followTabAsksForLoginThenLoadsTheNewUsersList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        home(main).mViewPager.setCurrentItem(0);
        AppHost.run(100);
        LiveFollowFragment follow = (LiveFollowFragment) home(main).getCurrentPageFragment();
        assertEquals("暂未登录", follow.mRefreshRecyclerView.getEmptyView().getText().toString());
        // Signed out, the list's refresh view is disabled and its empty view shows fixed text
        // instead of loading.
        assertFalse(follow.mRefreshRecyclerView.isEnabled());

        mServer.signInOneKey("13800000001");
        // The sign-in is picked up on resume, so the test cycles pause and resume.
        controller.pause().resume();
        assertTrue(AppHost.runUntil(() -> follow.mData.size() == 3, 5000));
        assertEquals(5002, follow.mData.get(0).getVideo().id);
        // the same user again: the list is kept
        controller.pause().resume();
        assertEquals(3, follow.mData.size());

        // another user: the list is cleared and loads that user's (empty) follows
        AccountManager.getInstance().setUser(null);
        // After signing out and in as a second number, the next resume must clear the first user's
        // three rows.
        mServer.signInOneKey("13800000002");
        controller.pause().resume();
        // Waits for the empty view rather than for data, because this user follows no lives.
        assertTrue(AppHost.runUntil(() -> follow.mRefreshRecyclerView.getEmptyView().getVisibility() == View.VISIBLE, 5000));
        assertTrue(follow.mData.isEmpty());
        assertEquals(main.getString(R.string.core_list_empty), follow.mRefreshRecyclerView.getEmptyView().getText().toString());
    }

    @Test
    public void tabTapScrollsBackToTheTop() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LiveListFragment hot = (LiveListFragment) loadedPage(main);
        hot.mRecyclerView.scrollToPosition(12);
        AppHost.run(100);
        // Makes sure the scroll really moved the list; otherwise the check at 0 below would pass
        // without testing anything.
        assertTrue(hot.getLayoutManager().findFirstCompletelyVisibleItemPosition() > 0);

        ((View) home(main).getPagerTitleView(1)).performClick();
        // Tapping the title of the tab that is already selected (1, hot) scrolls its list back to
        // the top. 3000 ms lets the scroll finish.
        AppHost.run(3000);
        assertEquals(0, hot.getLayoutManager().findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void failedLoadShowsRetryAndATapLoadsAgain() throws Exception {
        // Stopping the rule's server makes the first list load fail.
        mServer.get().stop();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseLiveListFragment hot = (BaseLiveListFragment) home(main).getCurrentPageFragment();
        View empty = hot.mRefreshRecyclerView.getEmptyView();
        assertTrue(AppHost.runUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.core_list_load_failed), ((android.widget.TextView) empty).getText().toString());

        // A second server is started before the empty view is tapped to retry, and the test stops
        // it itself at the end.
        RemixServer again = AppHost.startServer();
        empty.performClick();
        assertTrue(AppHost.runUntil(() -> !hot.mData.isEmpty(), 5000));
        assertEquals(View.GONE, empty.getVisibility());
        again.stop();
    }

    @Test
    public void listPreviewAutoplaysTheFirstVisibleLiveWhileResumed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LiveListFragment hot = (LiveListFragment) loadedPage(controller.get());
        // 600 ms gives the preview time to start after the list fills.
        AppHost.run(600);
        AutoPlayVideoView first = itemView(hot, 1).findViewById(R.id.live_video);
        assertTrue(first.isPlaying());
        // Only the first visible live (adapter 1) plays; adapter 2 stays still.
        assertFalse(((AutoPlayVideoView) itemView(hot, 2).findViewById(R.id.live_video)).isPlaying());
        assertTrue(hot.isVideoPlaying(itemView(hot, 1)));

        // Pausing the activity must stop the preview.
        controller.pause();
        assertFalse(first.isPlaying());
    }

    @Test
    public void charmRankButtonOnlyForAnchorsOutsideDevChannels() throws Exception {
        mServer.signInOneKey("13800000001");
        // A bare FragmentActivity hosts the tab, so only OvoListTabFragment decides whether the
        // button shows.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OvoListTabFragment tab = OvoListTabFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View rank = activity.findViewById(R.id.ovo_list_tab_frag_sdv_ovo_rank);
        // Signed in, but with no ovo privilege set, the charm rank button starts out hidden.
        assertEquals(View.GONE, rank.getVisibility());

        // After privilege 1 is set, forceRefreshIfNeed re-evaluates the button.
        AppPrefs.INSTANCE.setOvoPrivilege(1);
        tab.forceRefreshIfNeed();
        // an anchor, but the remix channel
        assertEquals(View.GONE, rank.getVisibility());

        AppInfo.setChannelIfNeed("oppo");
        tab.forceRefreshIfNeed();
        assertEquals(View.VISIBLE, rank.getVisibility());
        rank.performClick();
        // This tab opens the rank screen with type "charm", while the live tab's button sent
        // "live".
        assertEquals("charm", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void startLiveEntryLogsInFirstWhenSignedOut() throws Exception {
        Activity entry = Robolectric.buildActivity(LiveEntryActivity.class).setup().get();
        // Signed out, the entry starts LoginActivity for result with request code 1001 and stays
        // open.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);
        assertFalse(entry.isFinishing());
        // A RESULT_OK for that request finishes the entry, although the user is still signed out
        // at this point.
        shadowOf(entry).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(entry.isFinishing());

        mServer.signInOneKey("13800000001");
        // Signed in, the entry starts LiveCoverActivity straight away and finishes.
        Activity signedIn = Robolectric.buildActivity(LiveEntryActivity.class).setup().get();
        assertEquals(LiveCoverActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedIn.isFinishing());
    }
}
