/*
 * Tests the one-to-one video call flow. OvoHelper's request builders run against the rule's
 * server, and the static anchor state they read (anchor and online flags, hold flag, price, room
 * id) is only updated by checkOvoAnchorStatus, so tests refresh it after every change. Sign-in
 * only writes a fixed token and a user into AccountManager, so the anchor must be signed in while
 * its room is created and the caller signed in before navToOvoCall. The call screen tests then
 * check connecting, swapping the two video windows, drag limits, report and hang-up, and the
 * release of OvoHelper's hold on the screen once it is destroyed. The permission tests flip
 * Robolectric's permission, notification and overlay shadows to see which grant decides the user
 * and anchor checks.
 */
package qsbk.app.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.AccountManager;
import app.AppExitHelper;
import app.common.ScreenUtils;
import location.LocationInfo;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.remix.AppHost;

/** O1 call helpers against the server stand-in, O2 the call screen's video windows, permissions. */
@RunWith(RobolectricTestRunner.class)
public class OvoCallTest {

    /**
     * The rule's server answers every OvoHelper request in these tests.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    /**
     * id and originId get the same value, platformId a separate one, and origin is always 1.
     */
    static User user(long id, long platformId) {
        User user = new User();
        user.id = id;
        user.originId = id;
        user.platformId = platformId;
        user.origin = 1;
        return user;
    }

    /**
     * Signing in here is local: a fixed token and the user go into AccountManager with no server
     * call.
     */
    static void signIn(User user) {
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
    }

    private static void refreshAnchorStatus() {
        // The one-element array lets the callback set a flag the lambda below can poll; the wait
        // gives up after 5000 ms.
        boolean[] done = {false};
        OvoHelper.checkOvoAnchorStatus(() -> done[0] = true);
        assertTrue(AppHost.runUntil(() -> done[0], 5000, 50));
    }

    @Test
    public void anchorOpensRoomHoldsCallsAndStaysInBackgroundOnExit() {
        signIn(user(10001, 20001));
        // isAnchor, the online flags and the price read what the last status check stored, so the
        // check must run after signing in.
        refreshAnchorStatus();
        assertTrue(OvoHelper.isAnchor());
        // A freshly signed-in anchor is offline until it holds calls; its charm price comes from
        // the server's reply.
        assertTrue(OvoHelper.isOfflineAnchor());
        assertEquals(100, OvoHelper.getVideoChatCharmingPrice());

        LocationInfo location = new LocationInfo();
        location.city = "Shanghai";
        JSONObject[] room = {null};
        // The null second argument leaves the rest to the builder; the city sent in the location
        // comes back as the room's location field.
        OvoHelper.createOvoRoomReqBuilder(location, null).onSuccess(body -> room[0] = body).request();
        assertTrue(AppHost.runUntil(() -> room[0] != null, 5000, 50));
        assertEquals("video", room[0].optString("chat_type"));
        assertEquals("Shanghai", room[0].optString("location"));

        boolean[] switched = {false};
        // Holding calls changes only the server, so the status must be refreshed before the
        // online, hold and room id checks.
        OvoHelper.switchCallOnHoldReqBuilder(true).onFinished(() -> switched[0] = true).request();
        assertTrue(AppHost.runUntil(() -> switched[0], 5000, 50));
        refreshAnchorStatus();
        assertTrue(OvoHelper.isOnlineAnchor());
        assertTrue(OvoHelper.isCallOnHold());
        assertEquals(room[0].optLong("room_id"), OvoHelper.getRoomId());

        JSONObject[] info = {null};
        // The room id is passed as a string, taken from the id the last refresh stored.
        OvoHelper.getRoomInfoReqBuilder(null, String.valueOf(OvoHelper.getRoomId()))
                .onSuccess(body -> info[0] = body).request();
        assertTrue(AppHost.runUntil(() -> info[0] != null, 5000, 50));
        assertEquals("Remix Tester", info[0].optJSONObject("author").optString("name"));

        // an online anchor's exit keeps the task in the background instead of finishing
        OvoUserActivity activity = Robolectric.buildActivity(OvoUserActivity.class).setup().get();
        // The 600 ms run lets any delayed finish take place before isFinishing is checked.
        AppExitHelper.getInstance().onBackPressed(activity, true);
        AppHost.run(600);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callingAnOfflineAnchorQueriesItThenOpensTheDetailRoute() {
        signIn(user(10002, 20002));
        refreshAnchorStatus();
        assertFalse(OvoHelper.isAnchor());

        // The caller is not an anchor, and "5" only passes through as the from extra.
        OvoHelper.navToOvoCall(RuntimeEnvironment.getApplication(), user(10003, 20003), "5");
        // navToOvoCall asks the server about the anchor first, so the intent appears only after
        // the reply, within 5000 ms.
        Intent next = AppHost.runUntilNextActivity(5000);
        assertNotNull(next);
        assertEquals(OvoUserActivity.class.getName(), next.getComponent().getClassName());
        Ovo data = (Ovo) next.getSerializableExtra("data");
        // Price 30, hold flag 1 and the author name come from the server's reply for 10003, since
        // the user passed in carries none of them.
        assertEquals(30, data.price);
        assertEquals(1, data.callOnHold);
        assertEquals("Night Anchor", data.author.name);
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("5", next.getStringExtra("from"));
    }

    // the anchor opens a room, then the caller signs in and opens the call screen as the app does
    private static ActivityController<OvoUserActivity> call(User anchor) {
        signIn(anchor);
        boolean[] opened = {false};
        // The anchor's room must exist before the caller's check, which is why this runs while the
        // anchor is still signed in.
        OvoHelper.createOvoRoomReqBuilder().onSuccess(body -> opened[0] = true).request();
        assertTrue(AppHost.runUntil(() -> opened[0], 5000, 50));
        signIn(user(10002, 20002));
        OvoHelper.navToOvoCall(RuntimeEnvironment.getApplication(), anchor, "5");
        // setup() runs the full start-up, so the screen's check of the anchor is already under way
        // when this returns.
        return Robolectric.buildActivity(OvoUserActivity.class, AppHost.runUntilNextActivity(5000)).setup();
    }

    @Test
    public void callToAnAnchorHoldingCallsShowsTheServerMessageAndCloses() {
        // 10003 is an anchor holding calls, so the check refuses: the screen finishes, toasts the
        // server's message word for word and never starts connecting.
        OvoUserActivity activity = call(user(10003, 20003)).get();
        assertTrue(AppHost.runUntil(activity::isFinishing, 5000, 50));
        assertEquals("anchor busy", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isOnMicConnecting());
    }

    @Test
    public void hangUpBeforeTheCheckAnswersConnectsNothing() {
        OvoUserActivity activity = call(user(10001, 20001)).get();
        // Hang-up comes before the check's reply; the screen finishes at once, and the 500 ms run
        // lets the late reply arrive to show it starts no connection.
        activity.findViewById(R.id.live_ovo_aty_hang_up).performClick();
        assertTrue(activity.isFinishing());
        AppHost.run(500);
        assertFalse(activity.isOnMicConnecting());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now and meta state is 0; the event is recycled after
        // dispatch since obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void callChecksTheAnchorConnectsSwapsOnTapDragsWithinTheScreenAndHangsUp() {
        ActivityController<OvoUserActivity> controller = call(user(10001, 20001));
        OvoUserActivity activity = controller.get();
        assertEquals("Remix Tester", ((TextView) activity.findViewById(R.id.live_ovo_aty_name)).getText().toString());
        // The price line is the price resource formatted with 20.
        assertEquals(activity.getString(R.string.live_ovo_price, 20), ((TextView) activity.findViewById(R.id.live_ovo_aty_price)).getText().toString());
        assertTrue(AppHost.runUntil(activity::isOnMicConnecting, 5000, 50));
        // While connecting, forwarding is refused and the can-not-forward toast is shown.
        assertTrue(OvoHelper.onInterceptForward());
        assertEquals(activity.getString(R.string.live_ovo_can_not_forward), ShadowToast.getTextOfLatestToast());
        View remote = activity.findViewById(R.id.live_ovo_aty_ttv);
        assertTrue(remote instanceof SurfaceView);

        FrameLayout full = activity.findViewById(R.id.live_ovo_aty_fl_ttv_container);
        FrameLayout small = activity.findViewById(R.id.live_ovo_aty_fl_preview_container);
        // Down and up at the same point make a tap, not a drag, which swaps the windows; after 500
        // ms the formerly full container is the small window and sits above the other.
        touch(small, MotionEvent.ACTION_DOWN, 10, 10);
        touch(small, MotionEvent.ACTION_UP, 10, 10);
        AppHost.run(500);
        assertTrue(full.getElevation() > small.getElevation());

        // the remote window is now the small one: dragged past a corner it stops at the edges
        touch(full, MotionEvent.ACTION_DOWN, 500, 500);
        // Moving from (500, 500) to (-2000, 5000) overshoots left and bottom, so the margins are
        // clamped: rightMargin is screen width minus 100dp and topMargin exact height minus 150dp;
        // say a width of 1080 px with 100dp as 300 px gives a rightMargin of 780, the window flush
        // with the left edge.
        touch(full, MotionEvent.ACTION_MOVE, -2000, 5000);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) full.getLayoutParams();
        assertEquals(ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(100), lp.rightMargin);
        assertEquals(ScreenUtils.getScreenExactHeight() - ScreenUtils.dp2Px(150), lp.topMargin);

        // The report button opens OvoReportDialog, dismissed so it does not cover the hang-up
        // button.
        activity.findViewById(R.id.live_ovo_aty_report).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OvoReportDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Hang-up stops connecting, puts a new view in place of the remote one, and resets the
        // swapped container to elevation 0 and GONE.
        activity.findViewById(R.id.live_ovo_aty_hang_up).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.isOnMicConnecting());
        assertNotSame(remote, activity.findViewById(R.id.live_ovo_aty_ttv));
        assertEquals(0f, full.getElevation(), 0f);
        assertEquals(View.GONE, full.getVisibility());

        // Only after destroy is the screen no longer attached to OvoHelper, and with it forwarding
        // is no longer intercepted.
        controller.destroy();
        assertFalse(OvoHelper.hasAttachedActivity());
        assertFalse(OvoHelper.onInterceptForward());
    }

    @Test
    public void anchorSeesTheCallerInTheSmallWindow() {
        OvoAnchorActivity activity = Robolectric.buildActivity(OvoAnchorActivity.class).setup().get();
        // On the anchor side the connected caller's view is placed under the preview id itself, so
        // the caller appears in the small window.
        activity.mMicPresenter.doMicConnect("10002", 1, 2);
        SurfaceView remote = new SurfaceView(activity);
        activity.mMicPresenter.setupRemoteVideo(remote);
        assertSame(remote, activity.findViewById(R.id.live_ovo_aty_ttv_preview));
    }

    @Test
    public void anchorsNeedMorePermissionsThanUsers() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio granted with notifications off is enough for a signed-out user, whose
        // check passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        // logged out: the user check
        assertFalse(OvoPermissionHelper.isNeedRequestPermission(app));

        signIn(user(10001, 20001));
        // After updatePrivilege(1) the same grants no longer suffice.
        OvoHelper.updatePrivilege(1);
        assertTrue(OvoPermissionHelper.isNeedRequestPermission(app));
        // Storage, both locations and overlay still leave the check failing, so the notifications
        // switch alone flips it to false below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(OvoPermissionHelper.isNeedRequestPermission(app));
        shadowOf(nm).setNotificationsEnabled(true);
        assertFalse(OvoPermissionHelper.isNeedRequestPermission(app));

        // Taking away audio makes the user check fail again.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(OvoPermissionHelper.isNeedRequestPermissionOfUser(app));
    }

    @Test
    public void permissionDialogLeadsToTheAppSettings() {
        OvoAnchorActivity activity = Robolectric.buildActivity(OvoAnchorActivity.class).setup().get();
        // The positive button leads to the app details settings; the run drains the click's work
        // before the started intent is read.
        OvoPermissionHelper.showRequestPermissionDialogOfAnchor(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.user_ovo_video), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }
}
