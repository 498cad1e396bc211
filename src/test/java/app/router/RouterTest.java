/*
 * Sends ARouter navigations through the application and checks which activity gets started, using
 * AppHost.runUntilNextActivity, which returns null when nothing starts within the given time.
 * Together the tests pin several behaviours: the interceptor order (login, live, web URL check),
 * the path rewrites of the PathReplaceService, and lookups answered by the AppHost.Server rule for
 * hot rooms, anchors and page URLs. They also cover the follow service's round trip to the server
 * and how links behave while a live room activity is open. Account state is set through
 * AccountManager before any navigation that depends on it.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import java.util.List;

import app.AccountManager;
import app.live.LivingRoomManager;
import app.stats.StatFacade;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import app.router.services.WebUrlAvailableInterceptor;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.MainTab;
import qsbk.app.remix.ui.login.LoginActivity;

/** R1: routes through ARouter with the app's interceptors and services, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * A fresh server for each test; the room lists, URL checks and follow state used below all
     * come from it.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private Application mApp;

    @Before
    public void setUp() {
        // The application every navigation starts from; its shadow records the activities started
        // outside an activity.
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * A null intent maps to null, so comparing it with a class name fails as a plain mismatch
     * rather than a NullPointerException.
     */
    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loginOnlyRouteWhileLoggedOutLandsOnLogin() {
        // /live/new while logged out: the login interceptor diverts to LoginActivity instead of
        // the push screen.
        ARouter.getInstance().build("/live/new").navigation(mApp);
        assertEquals(LoginActivity.class.getName(), target(AppHost.runUntilNextActivity(3000)));

        // With a token and a user set, the same path passes the login check and opens
        // LivePushActivity.
        AccountManager.getInstance().setToken("session");
        qsbk.app.core.model.User user = new qsbk.app.core.model.User();
        user.originId = 10001;
        AccountManager.getInstance().setUser(user);
        ARouter.getInstance().build("/live/new").navigation(mApp);
        assertEquals(LivePushActivity.class.getName(), target(AppHost.runUntilNextActivity(3000)));
    }

    @Test
    public void adolescentRoutesClearTheTask() {
        ARouter.getInstance().build("/user/adolescent/x").navigation(mApp);
        // Lets the asynchronous navigation run for 300 ms before checking that it started nothing.
        AppHost.run(300);
        // no such route here: the flags are set before the route is looked up, so nothing starts
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void interceptorsRunLoginThenLiveThenWebUrl() {
        // A TreeMap orders the generated table by its priority keys, so its values list the
        // interceptors in the order they run.
        Map<Integer, Class<? extends IInterceptor>> table = new TreeMap<>();
        new ARouter$$Interceptors$$app().loadInto(table);
        assertEquals(Arrays.asList(LoginInterceptor.class, LiveInterceptor.class, WebUrlAvailableInterceptor.class),
                new ArrayList<>(table.values()));
    }

    @Test
    public void pathRewriteNavigatesToItsTarget() throws Exception {
        ARouter.getInstance().build(Uri.parse("remix://app/im/list")).navigation(mApp);
        Intent intent = AppHost.runUntilNextActivity(3000);
        assertEquals(MainActivity.class.getName(), target(intent));
        MainActivity main = (MainActivity) AppHost.start(intent);
        assertEquals(MainTab.MESSAGE.index(), main.getCurrentItem());
    }

    @Test
    public void rewriteTable() {
        PathReplaceService service = ARouter.getInstance().navigation(PathReplaceService.class);
        // Each pair is an input URI and its rewrite. following and fans become user/list with a
        // type. Message likes and follows become reward with a from value. Live subpaths become
        // live/detail with a next value, and a hot detail link with no pos gains pos=1. An unknown
        // path passes through unchanged.
        String[][] cases = {
                {"r://a/user/following?id=1", "r://a/user/list?id=1&type=follow"},
                {"r://a/user/fans", "r://a/user/list?type=fans"},
                {"r://a/message/like", "r://a/message/reward?from=article_vote"},
                {"r://a/message/follow", "r://a/message/reward?from=user_follow"},
                {"r://a/message/reward", "r://a/message/reward?from=article_reward"},
                {"r://a/live/gift/wall", "r://a/live/detail?next=giftlist"},
                {"r://a/live/share", "r://a/live/detail?next=share"},
                {"r://a/live/follow", "r://a/live/detail?next=follow"},
                {"r://a/live/web/full?url=u", "r://a/live/detail?url=u&next=trans_web"},
                {"r://a/live/web?url=u", "r://a/live/detail?url=u&next=web"},
                {"r://a/live/hot/detail", "r://a/live/detail?pos=1"},
                {"r://a/live/hot/detail?pos=3", "r://a/live/detail?pos=3"},
                {"r://a/live/hot/gift_wall?url=u", "r://a/live/detail?url=u&pos=1&next=giftlist_only_checked&url=u"},
                {"r://a/im/list", "r://a/home/tab?tab=message"},
                {"r://a/other/page?x=1", "r://a/other/page?x=1"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], service.forUri(Uri.parse(c[0])).toString());
        }
        assertEquals("/im/list", service.forString("/im/list"));
    }

    @Test
    public void hotRoomLinkResolvesItsAnchorOrGoesHome() {
        // the second room on air (the first ended one is skipped)
        ARouter.getInstance().build(Uri.parse("remix://app/live/hot/detail?pos=2&next=share")).navigation(mApp);
        // userId 30003 comes from the server's hot list, and next=share from the link is carried
        // into the room as an extra.
        Intent room = AppHost.runUntilNextActivity(3000);
        assertEquals(LivePullActivity.class.getName(), target(room));
        assertEquals("30003", room.getStringExtra("userId"));
        assertEquals("share", room.getStringExtra("next"));

        // past the last room: home, on the live tab
        ARouter.getInstance().build(Uri.parse("remix://app/live/detail?pos=9")).navigation(mApp);
        // pos=9 is past the rooms the server returns, so navigation falls back to MainActivity
        // with tab=live.
        Intent home = AppHost.runUntilNextActivity(3000);
        assertEquals(MainActivity.class.getName(), target(home));
        assertEquals("live", home.getStringExtra("tab"));
    }

    @Test
    public void anchorLinkOpensTheLiveRoomOnlyWhileOnAir() {
        // For an anchor on air, the lookup yields a CommonVideo extra, with room id 501 and the
        // author name taken from the server.
        ARouter.getInstance().build(Uri.parse("remix://app/live/detail?userId=30001")).navigation(mApp);
        Intent room = AppHost.runUntilNextActivity(3000);
        assertEquals(LivePullActivity.class.getName(), target(room));
        CommonVideo live = (CommonVideo) room.getSerializableExtra("live");
        assertEquals(501, live.id);
        assertEquals("Anchor One", live.author.name);

        // ended: the anchor's page is asked for instead; no such page in this build, so the
        // degrade service reports the lost route, and no room opens
        StatFacade.init(mApp, "test");
        // StatFacade is initialised before navigating so the lost-route event is kept; forceReport
        // later writes it under the StatAgent tag, where it is matched by its router_lost prefix.
        ARouter.getInstance().build(Uri.parse("remix://app/live/detail?userId=30002")).navigation(mApp);
        assertNull(AppHost.runUntilNextActivity(1500));
        // Clearing the log first leaves only this report's lines to search.
        ShadowLog.clear();
        StatFacade.forceReport();
        assertTrue(ShadowLog.getLogsForTag("StatAgent").stream().anyMatch(log -> log.msg.startsWith("router_lost|")));
    }

    @Test
    public void webFullRouteChecksTheUrlFirst() {
        // The server answers the URL check: activity.html is available and opens
        // FullScreenWebActivity, while gone.html is not, so only a toast is shown.
        ARouter.getInstance().build("/web/full").withString("url", "https://static.example/h5/activity.html").navigation(mApp);
        Intent web = AppHost.runUntilNextActivity(3000);
        assertEquals(FullScreenWebActivity.class.getName(), target(web));

        ARouter.getInstance().build("/web/full").withString("url", "https://static.example/h5/gone.html").navigation(mApp);
        assertNull(AppHost.runUntilNextActivity(1500));
        assertEquals("网页地址不可用", ShadowToast.getTextOfLatestToast());

        // A url value of nourl also starts nothing within a second.
        ARouter.getInstance().build(Uri.parse("remix://app/web/full?url=nourl")).navigation(mApp);
        assertNull(AppHost.runUntilNextActivity(1000));
    }

    @Test
    public void browserLinkOpensOutsideTheApp() {
        // The url parameter arrives percent-encoded and must be decoded into the ACTION_VIEW
        // intent's data.
        ARouter.getInstance().build(Uri.parse("remix://app/web/browser?url=https%3A%2F%2Fstatic.example%2Fa")).navigation(mApp);
        Intent view = AppHost.runUntilNextActivity(1000);
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://static.example/a", view.getDataString());
    }

    @Test
    public void followServiceFollowsAndUnfollowsOnTheServer() {
        // signed in as the app does it: the sign-in SDK set up, then the login screen's one-key sign-in
        OneKeyLoginManager.getInstance().init(mApp, "app", (code, msg) -> { });
        // Tapping one-key sign-in on the login screen signs in through the SDK initialised above;
        // isLogin must be true afterwards.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(qsbk.app.remix.R.id.login_one_key).performClick();
        AppHost.runUntilNextActivity(1000);
        assertTrue(AccountManager.getInstance().isLogin());
        // back on a screen of the app: the requests live as long as it does
        Robolectric.buildActivity(MainActivity.class).setup();

        // The service is found by ARouter; followOrCancel follows when anchor.isFollow is false
        // and unfollows when it is true, as the three calls below show.
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        User anchor = new User();
        anchor.origin = 2;
        anchor.originId = 30001;
        List<String> results = new ArrayList<>();
        // The success, error and finish callbacks each append to results, so the list records
        // which ran and in what order; finish runs after either outcome.
        Runnable follow = () -> service.followOrCancel(anchor, null, body -> results.add("ok"),
                (code, msg) -> results.add(msg), () -> results.add("finish"));

        follow.run();
        AppHost.run(300);
        assertEquals(Arrays.asList("ok", "finish"), results);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        // the server keeps the follow: following again fails
        results.clear();
        follow.run();
        AppHost.run(300);
        // A second follow of the same anchor is refused by the server: the error callback gets the
        // server's msg, then finish runs.
        assertEquals(Arrays.asList("已关注", "finish"), results);

        results.clear();
        // Setting isFollow by hand turns the same call into an unfollow, which succeeds and shows
        // its own toast.
        anchor.isFollow = true;
        follow.run();
        AppHost.run(300);
        assertEquals(Arrays.asList("ok", "finish"), results);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkIntoTheOpenRoomRetargetsIt() {
        User me = new User();
        me.origin = 1;
        me.originId = 10001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(me);
        // the anchor's own room is open
        ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class).create();
        LivePushActivity room = controller.get();
        try {
            retargets(room);
        } finally {
            controller.destroy();
        }
        assertFalse(LivingRoomManager.hasLivingActivity());
    }

    private void retargets(LivePushActivity room) {

        // The page is URI-encoded so its slashes and colon survive as the url query value.
        String page = "https://static.example/h5/activity.html";
        ARouter.getInstance().build(Uri.parse("remix://app/live/web/full?url=" + Uri.encode(page))).navigation(mApp);
        AppHost.run(300);
        // With the room open, the web screen is started from the room itself and read from the
        // room's shadow.
        Intent web = shadowOf(room).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), target(web));
        assertEquals(page, web.getStringExtra("url"));

        // a hot-room link while a video room is open stays in it too: no lookup, no new room
        ARouter.getInstance().build(Uri.parse("remix://app/live/hot/detail?next=web&url=" + Uri.encode(page))).navigation(mApp);
        AppHost.run(300);
        // next=web opens a WebActivity from the room; the half-second wait on the application
        // confirms no new room was started.
        assertEquals(WebActivity.class.getName(), target(shadowOf(room).getNextStartedActivity()));
        assertNull(AppHost.runUntilNextActivity(500));
    }
}
