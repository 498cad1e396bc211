/*
 * Feeds push payloads, as JSON strings, through the push service's test entry points (passThrough,
 * notificationArrived, notificationClicked) into the app's receiver and PushProcessor. Each test
 * then checks the outcomes: the stored unread count, local unread broadcasts, posted
 * notifications, started activities, overlay windows and the bindings the server records. Whether
 * an activity is in front decides between a system notification and in-app handling, so
 * foreground() is called before pushes that must be handled inside the app. AppHost.run(0) drains
 * the posted work after each push.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mipush.sdk.PushServiceStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.AccountManager;
import app.NotificationHelper;
import app.common.AppPrefs;
import app.common.NotificationGate;
import app.common.RegionUtils;
import qsbk.app.core.model.User;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;
import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;

/** P1-P3: pushes from the push service stand-in through MiPushReceiver and PushProcessor; binding. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The rule answers the bind and unbind requests and records each token's user, which
     * pushBindings() reads back.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private Application mApp;
    /**
     * Counts the action_message_unread broadcasts received in the current test; setUp registers a
     * fresh receiver each time.
     */
    private int mUnreadBroadcasts;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Notifications are allowed, so a missing notification in a test comes from the app's own
        // choice rather than from the gate.
        NotificationGate.setCanShowNotification(true);
        // Empty token and bind slots make every test start unregistered and unbound.
        AppPrefs.INSTANCE.setPushToken("");
        AppPrefs.INSTANCE.setPushBind("");
        AppPrefs.INSTANCE.setPushUserBind("");
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mUnreadBroadcasts++;
            }
        }, new IntentFilter("action_message_unread"));
    }

    /**
     * A session token and a user with originId 10001 make AccountManager report a login, which
     * several pushes check.
     */
    private void signIn() {
        User user = new User();
        user.originId = 10001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Setting up a plain activity puts the app in the foreground, and that activity stays resumed
     * for the rest of the test.
     */
    private static ActivityController<Activity> foreground() {
        return Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void passThroughUnreadCountIsSavedAndBroadcastButIgnoredWhenLoggedOut() {
        PushServiceStandIn.passThrough(mApp, "{\"unread_count\":3,\"type\":\"system_notice\",\"message\":\"hello\"}");
        // run(0) drains the main looper without advancing its clock.
        AppHost.run(0);
        assertEquals(3, AppPrefs.INSTANCE.getMessageUnread());
        assertEquals(1, mUnreadBroadcasts);
        // With no user signed in, the count is still stored and broadcast, but no notification is
        // posted.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void unreadCountShowsOnTheMainScreensMessageBadgeWhileSignedIn() {
        signIn();
        AppPrefs.INSTANCE.setMessageUnread(4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(qsbk.app.remix.R.id.home_grid_pager_frag_tv_unread_msg);
        // The badge starts from the stored unread count of 4.
        assertEquals("4", badge.getText().toString());

        PushServiceStandIn.passThrough(mApp, "{\"unread_count\":5,\"type\":\"system_notice\"}");
        AppHost.run(0);
        assertEquals("5", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        PushServiceStandIn.passThrough(mApp, "{\"unread_count\":0,\"type\":\"system_notice\"}");
        AppHost.run(0);
        // A count of 0 hides the badge.
        assertEquals(View.GONE, badge.getVisibility());

        // With the user cleared, a later count of 2 leaves the badge hidden.
        AccountManager.getInstance().setUser(null);
        PushServiceStandIn.passThrough(mApp, "{\"unread_count\":2,\"type\":\"system_notice\"}");
        AppHost.run(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void logoutPushLogsOutClearsNotificationsAndAsksToLoginInForeground() {
        signIn();
        // A notification is posted first, so the logout push's clearing of notifications can be
        // observed.
        NotificationHelper.instance().showNotification(mApp, "user_follow", "title", "text", 0L, null);
        assertEquals(1, shadowOf(notifications()).size());
        // In the background the account is only signed out.
        PushServiceStandIn.passThrough(mApp, "{\"type\":\"system_logout\",\"message\":\"signed in elsewhere\"}");
        AppHost.run(0);
        assertFalse(AccountManager.getInstance().isLogin());
        assertEquals(0, shadowOf(notifications()).size());
        // In the background, no activity is started.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        signIn();
        // With an activity in front, the same push also opens DialogToLoginActivity.
        foreground();
        PushServiceStandIn.passThrough(mApp, "{\"type\":\"system_logout\",\"message\":\"signed in elsewhere\"}");
        AppHost.run(0);
        assertFalse(AccountManager.getInstance().isLogin());
        Intent dialog = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DialogToLoginActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void messagesBecomeNotificationsOnlyInTheBackground() {
        signIn();
        // The extra field is itself a JSON string: its title becomes the notification title, and
        // the text is built from unread_count, here 2.
        PushServiceStandIn.passThrough(mApp, "{\"unread_count\":2,\"type\":\"user_follow\",\"extra\":\"{\\\"title\\\":\\\"Fans\\\"}\"}");
        AppHost.run(0);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Fans", shadowOf(notification).getContentTitle().toString());
        assertEquals("你收到了2条新消息", shadowOf(notification).getContentText().toString());

        notifications().cancelAll();
        // In front, the same type posts nothing but still stores the count of 4 and sends the
        // second unread broadcast.
        foreground();
        PushServiceStandIn.passThrough(mApp, "{\"unread_count\":4,\"type\":\"user_follow\",\"message\":\"new fan\"}");
        AppHost.run(0);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(4, AppPrefs.INSTANCE.getMessageUnread());
        assertEquals(2, mUnreadBroadcasts);
    }

    @Test
    public void callPushOpensTheRoomAndNotifiesThroughTheNotificationService() {
        signIn();
        // An ovo push with redirect type 1v1 opens its redirect URI through SplashActivity and
        // also posts a call notification under id 20000.
        PushServiceStandIn.passThrough(mApp, "{\"type\":\"ovo\",\"message\":\"Lily calls\","
                + "\"extra\":\"{\\\"redirect_type\\\":\\\"1v1\\\",\\\"redirect_uri\\\":\\\"remix://ovo/room?id=7\\\"}\"}");
        AppHost.run(0);
        Intent redirect = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals("remix://ovo/room?id=7", redirect.getDataString());
        Notification call = shadowOf(notifications()).getNotification(20000);
        assertEquals("来电话啦！", shadowOf(call).getContentTitle().toString());
        assertEquals("Lily calls", shadowOf(call).getContentText().toString());

        // Router pushes navigate and post nothing.
        notifications().cancelAll();
        PushServiceStandIn.passThrough(mApp, "{\"type\":\"router\",\"message\":\"/home/splash\"}");
        // runUntilNextActivity waits up to 3 s for the navigation to SplashActivity.
        assertEquals(SplashActivity.class.getName(), AppHost.runUntilNextActivity(3000).getComponent().getClassName());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void arrivedAndClickedNotificationsRedirect() {
        signIn();
        foreground();
        String call = "{\"type\":\"ovo\",\"extra\":\"{\\\"redirect_type\\\":\\\"1v1_mc\\\",\\\"redirect_uri\\\":\\\"remix://ovo/room?id=8\\\"}\"}";
        // A call arriving as a notification while the app is in front redirects at once to its
        // room URI and counts as one unread broadcast.
        PushServiceStandIn.notificationArrived(mApp, call, "call");
        AppHost.run(0);
        assertEquals("remix://ovo/room?id=8", shadowOf(mApp).getNextStartedActivity().getDataString());
        assertEquals(1, mUnreadBroadcasts);

        // A clicked notification opens its redirect URI and stores its unread count of 5.
        PushServiceStandIn.notificationClicked(mApp, "{\"unread_count\":5,\"type\":\"system_notice\","
                + "\"extra\":\"{\\\"redirect_uri\\\":\\\"remix://message\\\"}\"}", "notice");
        AppHost.run(0);
        assertEquals("remix://message", shadowOf(mApp).getNextStartedActivity().getDataString());
        assertEquals(5, AppPrefs.INSTANCE.getMessageUnread());

        // In front, a message of a listed type arrives as the in-app window.
        ShadowSettings.setCanDrawOverlays(true);
        // The in-app window is added through the WindowManager, and its last added view shows the
        // message text.
        PushServiceStandIn.notificationArrived(mApp, "{\"type\":\"user_follow\",\"message\":\"new fan\"}", "fan");
        AppHost.run(0);
        WindowManagerImpl wm = (WindowManagerImpl) mApp.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        List<View> views = shadowWm.getViews();
        assertEquals("new fan", ((TextView) views.get(views.size() - 1)).getText().toString());
        // Dismissing removes the overlay window again.
        MessageOverlayWindowManager.getInstance().dismiss();
    }

    @Test
    public void registrationOnlyInChinaThenTokenIsBoundForDeviceAndUser() throws Exception {
        // With the cached region set to us, registerPush stores no token.
        ReflectionHelpers.setStaticField(RegionUtils.class, "sRegion", "us");
        PushProcessor.registerPush();
        AppHost.run(0);
        assertEquals("", AppPrefs.INSTANCE.getPushToken());

        // Clearing the cached region makes RegionUtils read it again, now from the CN value set
        // for ro.miui.region.
        ReflectionHelpers.setStaticField(RegionUtils.class, "sRegion", null);
        ShadowSystemProperties.override("ro.miui.region", "CN");
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PushProcessor.registerPush();
        AppHost.run(0);
        String token = AppPrefs.INSTANCE.getPushToken();
        assertEquals("mipush", AppPrefs.INSTANCE.getPushName());
        assertFalse(token.isEmpty());
        // After registration the token is bound to the device, and the server records user 0 for
        // it.
        assertTrue(AppHost.runUntil(() -> token.equals(AppPrefs.INSTANCE.getPushBind()), 5000));
        assertEquals(Long.valueOf(0), mServer.get().pushBindings().get(token));

        // Signed in on the server: the same token is bound to the user.
        mServer.signInAs(10002);
        // The device binding is already done and the user binding is missing, so this call binds
        // the same token to user 10002.
        PushProcessor.toBindPushIfNot();
        assertTrue(AppHost.runUntil(() -> token.equals(AppPrefs.INSTANCE.getPushUserBind()), 5000));
        assertEquals(Long.valueOf(10002), mServer.get().pushBindings().get(token));

        // Already bound (-804 / -805) counts as bound; other failures leave the slot empty.
        AppPrefs.INSTANCE.setPushBind("");
        // The local slot is empty but the server still holds the binding, so the server's
        // already-bound answer counts as success and the token is stored again.
        PushProcessor.toBindPush(token);
        assertTrue(AppHost.runUntil(() -> token.equals(AppPrefs.INSTANCE.getPushBind()), 5000));
        AppPrefs.INSTANCE.setPushUserBind("");
        PushProcessor.toBindPush(true);
        assertTrue(AppHost.runUntil(() -> token.equals(AppPrefs.INSTANCE.getPushUserBind()), 5000));
        // With an unknown session token the user bind fails, and after 500 ms of looper time the
        // slot is still empty.
        AccountManager.getInstance().setToken("unknown");
        AppPrefs.INSTANCE.setPushUserBind("");
        PushProcessor.toBindPush(true);
        for (int i = 0; i < 5; i++) {
            AppHost.run(100);
        }
        assertEquals("", AppPrefs.INSTANCE.getPushUserBind());

        // Unbinding clears the local device slot and removes the token from the server's bindings.
        PushProcessor.toUnbindPush();
        assertTrue(AppHost.runUntil(() -> AppPrefs.INSTANCE.getPushBind().isEmpty(), 5000));
        assertFalse(mServer.get().pushBindings().containsKey(token));
    }
}
