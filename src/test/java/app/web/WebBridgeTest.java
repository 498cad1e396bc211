/*
 * Loads WebActivity on a page whose host is rewritten to the AppHost.Server URL. Each test
 * imitates page calls to JsBridge and reads the JavaScript evaluated back into the WebView. A call
 * names a model, an action, JSON args and a callback id. It reaches the charge, open_web, noble,
 * task, live or statistics plugin, and any answer comes back through window.onJsBridgeResult with
 * code, msg and data. A recharge result returns through the web screen's activity result; tearDown
 * resets the paid answer so later tests get the default unpaid one.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.common.Logger;
import app.stats.StatServiceHelper;
import paystub.RechargeActivity;
import qsbk.app.core.R;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.remix.AppHost;
import rangers.RangersAppLog;

/** W1: a page's call through the JS bridge to the plugin registered under its model, and back. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * When loaded, the static host is swapped for the server's URL, as the first charge test
     * checks.
     */
    private static final String PAGE = "https://static.example/h5/activity.html";

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private Application mApp;
    private WebActivity mWeb;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Built and set up before each test, so started activities and evaluated scripts from one
        // test never leak into the next.
        mWeb = Robolectric.buildActivity(WebActivity.class, new Intent(mApp, WebActivity.class).putExtra("url", PAGE))
                .setup().get();
    }

    @After
    public void tearDown() {
        RechargeActivity.setAnswerPaid(false);
    }

    /** The page's call, made as the WebView makes it: on its own bridge thread. */
    private void pageCalls(String model, String action, String args, String callbackId) throws InterruptedException {
        // The object the WebView exposes to page scripts under JsBridge.NAME.
        JsBridge bridge = (JsBridge) shadowOf(mWeb.getWebView()).getJavascriptInterface(JsBridge.NAME);
        // Calling on a separate thread named JavaBridge imitates the WebView's bridge thread. join
        // waits for the call itself, and run(0) then drains work posted to the main looper before
        // results are read.
        Thread thread = new Thread(() -> bridge.call(model, action, args, callbackId), "JavaBridge");
        thread.start();
        thread.join();
        AppHost.run(0);
    }

    private String pageGot() {
        return shadowOf(mWeb.getWebView()).getLastEvaluatedJavascript();
    }

    private static String result(String callbackId, String json) {
        // Builds the script the bridge evaluates: it is guarded so that a page without the handler
        // does nothing, the callback id is quoted and the JSON is inlined as an object.
        return "window.onJsBridgeResult && window.onJsBridgeResult(\"" + callbackId + "\"," + json + ")";
    }

    /** The recharge screen started for result answers, and its answer comes back to the web screen. */
    private void rechargeAnswers() {
        // The charge plugin starts RechargeActivity for result with the asserted from extra. That
        // screen finishes as soon as it is created, and its result code and intent are fed back to
        // the web screen.
        ShadowActivity.IntentForResult pay = shadowOf(mWeb).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("充值活动", pay.intent.getStringExtra("from"));
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class, pay.intent).setup().get();
        assertTrue(recharge.isFinishing());
        shadowOf(mWeb).receiveResult(pay.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        AppHost.run(0);
    }

    @Test
    public void chargeCallReachesItsPluginAndTheResultReachesThePage() throws Exception {
        assertEquals(PAGE.replace("https://static.example", mServer.get().url()), shadowOf(mWeb.getWebView()).getLastLoadedUrl());

        pageCalls("charge", "charge", "{}", "c1");
        rechargeAnswers();
        // The default answer is unpaid: code 1 with the failure msg and empty data.
        assertEquals(result("c1", "{\"code\":1,\"msg\":\"充值失败\",\"data\":\"\"}"), pageGot());

        // a test's own answer: paid
        RechargeActivity.setAnswerPaid(true);
        // The action CHARGE in capitals reaches the same plugin as charge, and a paid answer gives
        // code 0 with the success text in data.
        pageCalls("charge", "CHARGE", "{}", "c2");
        rechargeAnswers();
        assertEquals(result("c2", "{\"code\":0,\"msg\":\"\",\"data\":\"充值成功\"}"), pageGot());
    }

    @Test
    public void unknownModelOrBadArgsAnswerAnError() throws Exception {
        // An unknown model answers code -1 with a msg naming it; args that are not JSON also
        // answer -1, and no recharge screen is started.
        pageCalls("nothing", "x", "{}", "u1");
        assertEquals(result("u1", "{\"code\":-1,\"msg\":\"unknown model: nothing\",\"data\":\"\"}"), pageGot());
        pageCalls("charge", "charge", "{oops", "u2");
        assertTrue(pageGot().contains("\"code\":-1"));
        assertNull(shadowOf(mWeb).getNextStartedActivityForResult());
    }

    @Test
    public void openWebPluginPicksTheScreenByTransparency() throws Exception {
        // A timeout query parameter on the page URL becomes a long timeout extra of 5000 on
        // WebActivity; with transparent set to 0, FullScreenWebActivity is chosen instead.
        pageCalls("open_web", "activity", "{\"url\":\"" + PAGE + "?timeout=5000\"}", "w1");
        Intent web = shadowOf(mWeb).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(5000, web.getLongExtra("timeout", 0));

        pageCalls("open_web", "activity", "{\"url\":\"" + PAGE + "\",\"transparent\":0}", "w2");
        assertEquals(FullScreenWebActivity.class.getName(), shadowOf(mWeb).getNextStartedActivity().getComponent().getClassName());

        // external_browser builds an ACTION_VIEW intent for the raw URL whose flags are exactly
        // FLAG_ACTIVITY_NEW_TASK.
        pageCalls("open_web", "external_browser", "{\"url\":\"" + PAGE + "\"}", "w3");
        Intent view = shadowOf(mWeb).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGE, view.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
    }

    @Test
    public void pageNotLoadedWithinItsTimeoutShowsTheError() throws Exception {
        // With a 2000 ms timeout and no page finishing load, the error view is still hidden at
        // 1000 ms and visible by 2500 ms.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(mApp, WebActivity.class)
                .putExtra("url", PAGE).putExtra("timeout", 2000L)).setup().get();
        AppHost.run(1000);
        assertEquals(View.GONE, web.findViewById(R.id.tv_web_error).getVisibility());
        AppHost.run(1500);
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_web_error).getVisibility());
    }

    @Test
    public void noblePluginAndTaskPluginOpenTheirScreens() throws Exception {
        pageCalls("noble", "open_noble", "{}", "n1");
        Intent noble = shadowOf(mWeb).getNextStartedActivity();
        assertEquals(NobleActivity.class.getName(), noble.getComponent().getClassName());
        // The noble screen, built from the started intent, shows its not-opened text for this
        // user.
        Activity nobleScreen = Robolectric.buildActivity(NobleActivity.class, noble).setup().get();
        assertTrue(AppHost.visibleTexts(nobleScreen).contains("未开通贵族"));

        pageCalls("task", "open_task", "{}", "t1");
        Intent task = shadowOf(mWeb).getNextStartedActivity();
        assertEquals(UserTaskActivity.class.getName(), task.getComponent().getClassName());
    }

    @Test
    public void livePluginOpensTheAnchorsRoom() throws Exception {
        // uid, platform_id and source are all given, so the server finds anchor 30001 on air in
        // room 501, and source 7 is passed on as a long extra; the open_audio call below carries
        // only uid and opens nothing.
        pageCalls("live", "open_live", "{\"uid\":\"30001\",\"platform_id\":\"2\",\"source\":7}", "l1");
        Intent room = AppHost.runUntilNextActivity(3000);
        assertNotNull(room);
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(501, ((CommonVideo) room.getSerializableExtra("live")).id);
        assertEquals(7, room.getLongExtra("source", 0));

        // a field missing: nothing opens
        pageCalls("live", "open_audio", "{\"uid\":\"30001\"}", "l2");
        assertNull(AppHost.runUntilNextActivity(1000));
    }

    @Test
    public void statisticsPluginDropsTheSameEventWithinTwoSeconds() throws Exception {
        // Turns logging on and sets the dev channel before init; the channel is set back to remix
        // at the end so later tests see it again.
        Logger.LOGGABLE = true;
        // a test-mode build reports even on the server stand-in (a test environment)
        app.common.AppInfo.setChannelIfNeed("dev");
        StatServiceHelper.get().init(mApp, "dev");
        ShadowLog.clear();
        // Duplicates are judged by name and data within two seconds: s2 repeats s1 and is dropped,
        // s3 differs in data and is kept, and s4 is new. After 2000 ms, s5 repeats s4 and is kept,
        // giving two web_click and two web_open events.
        pageCalls("statistics", "on_event", "{\"name\":\"web_click\",\"data\":\"{\\\"a\\\":1}\"}", "s1");
        pageCalls("statistics", "on_event", "{\"name\":\"web_click\",\"data\":\"{\\\"a\\\":1}\"}", "s2");
        pageCalls("statistics", "on_event", "{\"name\":\"web_click\",\"data\":\"{\\\"a\\\":2}\"}", "s3");
        pageCalls("statistics", "on_event", "{\"name\":\"web_open\"}", "s4");
        AppHost.run(2000);
        pageCalls("statistics", "on_event", "{\"name\":\"web_open\"}", "s5");
        RangersAppLog.flush();
        List<String> events = ShadowLog.getLogsForTag("DataRangers").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("event: web_")).collect(Collectors.toList());
        assertEquals(events.toString(), 4, events.size());
        assertEquals(2, events.stream().filter(msg -> msg.startsWith("event: web_click")).count());
        assertEquals(2, events.stream().filter(msg -> msg.startsWith("event: web_open")).count());
        app.common.AppInfo.setChannelIfNeed("remix");
    }
}
