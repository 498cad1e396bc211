/*
 * Checks how the lifecycle of screens drives notifications and the call overlay, using activity
 * controllers to move screens through pause, stop, restart and resume in a chosen order. A chat
 * screen in front holds notifications back, while a call screen lets them through. Sending the app
 * to the background from a call screen shows one overlay and one reminder, and coming back removes
 * the overlay. The overlay is counted by scanning the shadow window manager's views, and the
 * overlay permission is switched through ShadowSettings.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import app.NotificationHelper;
import app.common.NotificationGate;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.ovo.OvoUserActivity;
import qsbk.app.remix.ui.widget.overlay.OvoOverlayWindowManager;

/** S4: AppController's lifecycle observer gates notifications per screen and switches the overlays. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleGatingTest {

    @After
    public void tearDown() {
        // The overlay managers are process-wide; leave no window for the next test.
        OvoOverlayWindowManager.getInstance().dismiss();
        // Runs the tasks that dismiss posted, so the window is gone before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Counts only added views that are TextViews showing the calling text; other windows are
     * ignored.
     */
    private static int callOverlayCount() {
        Context app = RuntimeEnvironment.getApplication();
        WindowManagerImpl wm = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
        int count = 0;
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        for (View view : shadowWm.getViews()) {
            if (view instanceof TextView && app.getString(R.string.ovo_overlay_calling).contentEquals(((TextView) view).getText())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void screensGateNotificationsAndBackgroundSwitchesOverlays() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class).setup();
        // Posted while the chat screen is resumed, this notification is held back, so none reaches
        // the manager.
        NotificationHelper.instance().showNotification(app, "im", "title", "hello", 0L, null);
        assertEquals(0, shadowOf(notificationManager()).size());

        // A call screen opens the gate; leaving the app shows the call overlay and the
        // logged-out reminder, coming back removes the overlay.
        chat.pause();
        // The call screen is set up before chat stops, as when one screen replaces another, so the
        // app never looks backgrounded in between.
        ActivityController<OvoUserActivity> call = Robolectric.buildActivity(OvoUserActivity.class).setup();
        chat.stop();
        assertTrue(NotificationGate.canShowNotification());
        // Stopping the only started screen sends the app to the background.
        call.pause().stop();
        assertEquals(1, callOverlayCount());
        assertEquals(1, shadowOf(notificationManager()).size());
        call.restart().resume();
        assertEquals(0, callOverlayCount());

        // The reminder is shown only once.
        notificationManager().cancelAll();
        call.pause().stop();
        // Notifications were cleared first, so zero proves no new reminder came with the second
        // trip to the background.
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void noOverlayWithoutThePermission() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<OvoUserActivity> call = Robolectric.buildActivity(OvoUserActivity.class).setup();
        // Runs tasks posted during setup before going to the background, so a missing overlay
        // cannot be just a pending one.
        shadowOf(Looper.getMainLooper()).idle();
        call.pause().stop();
        assertEquals(0, callOverlayCount());
    }
}
