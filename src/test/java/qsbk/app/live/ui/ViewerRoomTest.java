/*
 * Tests the viewer's live room end to end against the rule's server. An anchor account goes live
 * through a direct OkHttp request, the viewer is made the signed-in user, LiveLauncher builds the
 * room intent, and the room joins a WebSocket room that the test also joins as the anchor. Frames
 * sent from the anchor's socket drive the room's message list and its end, and the viewer's like
 * is looked for among the frames the anchor receives. Other tests pause and stop the room in the
 * platform's order to check the floating overlay, which depends on the overlay permission and the
 * overlay preference, and open a room for a live that is not running; the overlay is process-wide,
 * so every test ends by dismissing it.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.live.LiveLauncher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;

/** L5 the viewer room: LiveLauncher opens it, it joins the anchor's room and plays the stream. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRoomTest {

    /**
     * A plain client kept apart from the app's own networking, so the anchor's requests act like
     * those of a separate device.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @After
    public void tearDown() {
        // the overlay is process-wide; leave no window for the next test
        LiveOverlayWindowManager.getInstance().dismiss();
    }

    /** Anchor 10001 goes live on the server from another device; the stream's reply. */
    private JSONObject anchorGoesLive(String token) throws Exception {
        // The anchor's token goes in the token header, and the form carries the content text and
        // enable=1 for the new stream.
        Request request = new Request.Builder().url(mServer.get().url() + "/v1/live/stream/new").header("token", token)
                .post(new FormBody.Builder().add("content", "晚间直播").add("enable", "1").build()).build();
        // try-with-resources closes the response once its body is read; the JSON reply is later
        // turned into a CommonVideo.
        try (Response response = mClient.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    @Test
    public void viewerJoinsTheRoomSeesItsMessagesAndLeavesWhenItEnds() throws Exception {
        // The anchor's token is used only for the direct request, while signInAs then makes 10002,
        // with origin 1, the app's signed-in user.
        String anchorToken = mServer.get().signIn(10001);
        JSONObject stream = anchorGoesLive(anchorToken);
        User viewer = new User();
        viewer.originId = 10002;
        viewer.origin = 1;
        mServer.signInAs(viewer);

        // The server's reply becomes the same model the app hands to LiveLauncher, so the launcher
        // works from a real stream.
        CommonVideo live = AppRuntime.fromJson(stream.toString(), CommonVideo.class);
        // A bare activity is the caller; its shadow records the intent LiveLauncher starts rather
        // than launching it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LiveLauncher.toLive(from, live);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The flags must be exactly NEW_TASK and CLEAR_TASK; any further flag fails this equality.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        LivePullActivity room = (LivePullActivity) AppHost.start(intent);
        // The launcher attaches a JSON extra recording the click origin, compared here as an exact
        // string.
        assertEquals("{\"live_click_origin\":\"登录页\"}", room.getExtraJsonData());

        // the anchor's own socket in the same room
        List<String> anchorGot = new CopyOnWriteArrayList<>();
        // The room learns its server address only after its own requests, so the test waits up to
        // 5000 ms before joining as the anchor with uid=10001; frames the anchor receives are
        // gathered in the copy-on-write list, which the polling lambda can read while another
        // thread adds to it.
        assertTrue(AppHost.runUntil(() -> room.getLiveRoomServerIp() != null, 5000));
        WebSocket anchor = AppHost.listen(room.getLiveRoomServerIp() + "?uid=10001", anchorGot);
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected(), 5000));
        // Once connected the room has a positive id, takes its video width of 720 from the stream,
        // and hides the connecting hint.
        assertTrue(room.getRoomId() > 0);
        assertEquals(720, room.mVideoWidth);
        assertEquals(View.GONE, room.findViewById(R.id.tv_connecting).getVisibility());

        // the anchor's comment shows in the room (after the room's own join and online count); a like goes to the anchor
        assertTrue(AppHost.runUntil(() -> room.mOnlineUserCount == 1, 5000));
        // The count is taken only after the online count reaches 1, so the room's own join
        // messages are already listed and the anchor's comment must add exactly one item.
        int shown = room.mAdapter.getItemCount();
        // u is the sender id and p the kind of frame: 1 for this comment, 3 for the like checked
        // below, 5 for the end.
        anchor.send("{\"u\":10001,\"p\":1,\"m\":{\"name\":\"Remix Tester\",\"text\":\"欢迎\"}}");
        assertTrue(AppHost.runUntil(() -> room.mAdapter.getItemCount() == shown + 1, 5000));
        room.findViewById(R.id.btn_love).performClick();
        // The like is matched loosely: any frame the anchor got that holds "p":3 and the viewer id
        // 10002.
        assertTrue(AppHost.runUntil(() -> anchorGot.stream().anyMatch(m -> m.contains("\"p\":3") && m.contains("10002")), 5000));

        // the anchor ends the live: the room closes
        anchor.send("{\"u\":10001,\"p\":5}");
        // The end frame makes the room finish and toast the live-ended text.
        assertTrue(AppHost.runUntil(room::isFinishing, 5000));
        assertEquals(room.getString(R.string.live_ended), ShadowToast.getTextOfLatestToast());
        // cancel drops the anchor's socket at once so it does not outlive the test.
        anchor.cancel();
    }

    /** Anchor 10001 is live and viewer 10002 opens the room as the app does. */
    private ActivityController<LivePullActivity> openRoom() throws Exception {
        // Same setup as the first test: the anchor goes live with its own token, then 10002
        // becomes the signed-in viewer before the launcher runs.
        CommonVideo live = AppRuntime.fromJson(anchorGoesLive(mServer.get().signIn(10001)).toString(), CommonVideo.class);
        mServer.signInAs(10002);
        LiveLauncher.toLive(Robolectric.buildActivity(Activity.class).setup().get(), live);
        // The application's shadow records intents started from any context, so the launcher's
        // intent is found here although it started from a throwaway activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A controller keeps hold of the room's lifecycle so the tests can pause, stop, restart
        // and resume it.
        ActivityController<LivePullActivity> room = Robolectric.buildActivity(LivePullActivity.class, intent).setup();
        // The overlay tests start only once the room's socket is connected.
        assertTrue(AppHost.runUntil(() -> room.get().mWebSocketPresenter.isConnected(), 5000));
        return room;
    }

    /** The next screen comes over the room, as the system moves from one screen to the next. */
    private static void cover(ActivityController<LivePullActivity> room, Intent next) throws Exception {
        // Pause, start the next screen, then stop: whatever the room does on pause and stop runs
        // with the next screen already started, as on a device.
        room.pause();
        AppHost.start(next);
        room.stop();
    }

    /** Whether the live overlay shows the room's anchor. */
    private static boolean overlayShowsAnchor() {
        // Robolectric's shadow of the window manager lists every view added as a window; the
        // overlay counts as showing the anchor when one of them is a visible TextView holding the
        // anchor's name.
        WindowManagerImpl wm = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().anyMatch(v -> v instanceof TextView
                && v.getVisibility() == View.VISIBLE && "Remix Tester".contentEquals(((TextView) v).getText()));
    }

    @Test
    public void leavingTheRoomForAPageShowsTheOverlayClosingItDoesNot() throws Exception {
        // The overlay permission is granted so only the room's own rules decide whether the
        // overlay appears.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LivePullActivity> room = openRoom();
        // Scheduling a web target makes the room start that page, and cover then brings it over
        // the room.
        room.get().scheduleNextRenderTarget("web", mServer.get().url() + "/h5/activity.html", null);
        cover(room, shadowOf(room.get()).getNextStartedActivity());
        assertTrue(overlayShowsAnchor());
        // back in the room the overlay goes; the room closed, the screen below shows none
        room.restart().resume();
        assertFalse(overlayShowsAnchor());
        // Closing the room before covering it means leaving on purpose, so the screen below gets
        // no overlay.
        room.get().findViewById(R.id.btn_close_live).performClick();
        cover(room, new Intent(room.get(), Activity.class));
        assertFalse(overlayShowsAnchor());
    }

    @Test
    public void withTheOverlaySwitchOffLeavingShowsNoOverlay() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is still granted, so the switch alone turns the overlay off.
        AppPrefs.INSTANCE.setLiveOverlaySwitch(false);
        ActivityController<LivePullActivity> room = openRoom();
        room.get().scheduleNextRenderTarget("web", mServer.get().url() + "/h5/activity.html", null);
        cover(room, shadowOf(room.get()).getNextStartedActivity());
        assertFalse(overlayShowsAnchor());
    }

    @Test
    public void aLiveThatEndedClosesTheRoom() {
        // The live carries only an author id, for an account that has not gone live in this test;
        // the room must close itself and toast the live-ended text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra("live", AppRuntime.fromJson("{\"author\":{\"originId\":10002}}", CommonVideo.class));
        LivePullActivity room = Robolectric.buildActivity(LivePullActivity.class, intent).setup().get();
        assertTrue(AppHost.runUntil(room::isFinishing, 5000));
        assertEquals(room.getString(R.string.live_ended), ShadowToast.getTextOfLatestToast());
    }
}
