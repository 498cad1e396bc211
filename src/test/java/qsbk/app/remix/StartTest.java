/*
 * Runs the app from its launcher intent through the splash's branches: the first-run privacy
 * dialog, login when signed out, main when signed in, adolescent mode, the splash ad countdown and
 * the dev channel's short wait. It also covers the home tab route and double back to exit.
 * Activities are never really launched: each test reads the intent the app started with
 * AppHost.runUntilNextActivity and, when it needs the next screen, builds it with AppHost.start or
 * Robolectric. Sign-in is set directly on AccountManager, after the server rule has signed out.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.AccountManager;
import app.common.AppPrefs;
import qsbk.app.core.model.User;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.MainTab;
import qsbk.app.remix.ui.SplashActivity;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.login.LoginActivity;

/** S1 start, S2 main screen, S3 login, S11 exit: run from the launcher intent in the host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    /**
     * Sets a token and a user with origin id 10001 directly, without the server; it runs inside a
     * test, after the rule's sign-out.
     */
    private static void signIn() {
        User user = new User();
        user.originId = 10001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
    }

    @Test
    public void firstLaunchAsksForPrivacyAndClosesWithoutConsent() throws Exception {
        Activity splash = AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        // On a first run the splash shows the privacy dialog during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.protocol_disagree).performClick();
        // run(0) lets work posted by the click finish without moving the clock.
        AppHost.run(0);
        assertTrue(splash.isFinishing());
        assertFalse(AppPrefs.INSTANCE.getUserPrivacyPolicy());
    }

    @Test
    public void acceptedPolicyLoggedOutGoesToLoginThenMain() throws Exception {
        Activity splash = AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.protocol_agree).performClick();
        AppHost.run(0);
        assertTrue(AppPrefs.INSTANCE.getUserPrivacyPolicy());

        Intent login = AppHost.runUntilNextActivity(5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The splash adds a from extra of 2 to the login intent; a 0 here would mean the extra is
        // missing.
        assertEquals(2, login.getIntExtra("from", 0));
        // the launch report reached the server during the splash
        assertFalse(mServer.get().launches().isEmpty());

        // S3: one-key sign-in through the sign-in stand-in and the server stand-in
        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.login_one_key).performClick();
        // Used only to give the one-key sign-in time to finish; the intent it returns is not
        // needed.
        AppHost.runUntilNextActivity(1000);
        assertTrue(loginActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
        assertTrue(AccountManager.getInstance().isLogin());
        // One-key sign-in lands on the seeded user 10001.
        assertEquals(10001, AccountManager.getInstance().getUserId());

        // Feeding RESULT_OK back to the splash for the login intent makes it go on to main.
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
        Intent main = AppHost.runUntilNextActivity(1000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void signedInGoesToMainAndAdolescentModeToItsScreen() throws Exception {
        AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
        signIn();
        AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        Intent main = AppHost.runUntilNextActivity(5000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The same signed-in state with adolescent mode on sends the splash to that mode's screen
        // instead.
        AccountManager.getInstance().setAdolescentMode(true);
        AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        Intent next = AppHost.runUntilNextActivity(5000);
        assertEquals(AdolescentVideoListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashAdCountsDownAndSkipMovesOn() throws Exception {
        AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
        signIn();
        // Two ad entries: the first points at the server's image and its window is still open,
        // while the second's window has already closed, so only the first can show.
        AppPrefs.INSTANCE.setOpenScreen("[{\"url\":\"" + mServer.get().url() + "/ad.png\",\"onlineTime\":\"2000-01-01 00:00:00\","
                + "\"offlineTime\":\"2999-01-01 00:00:00\"},{\"url\":\"x\",\"onlineTime\":\"2000-01-01 00:00:00\","
                + "\"offlineTime\":\"2001-01-01 00:00:00\"}]");
        Activity splash = AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        TextView ignore = splash.findViewById(R.id.tv_ignore);
        AppHost.run(1500);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        // After 1.5 s the skip label shows its text followed by 4, the countdown's current value.
        assertEquals(splash.getString(R.string.screen_ignore) + " 4", ignore.getText().toString());
        // With 0 ms, runUntilNextActivity checks once without waiting, proving the ad is holding
        // the splash.
        assertNull(AppHost.runUntilNextActivity(0));

        ignore.performClick();
        // Skipping moves on to main within half a second.
        Intent main = AppHost.runUntilNextActivity(500);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void devModeWaitsOnlyBriefly() throws Exception {
        AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
        signIn();
        // The channel is process-wide, so the finally block restores it for later tests.
        app.common.AppInfo.setChannelIfNeed("dev");
        try {
            AppHost.start(AppHost.launcherIntent(SplashActivity.class));
            // A 300 ms limit shows that the dev channel moves to main almost at once.
            Intent main = AppHost.runUntilNextActivity(300);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        } finally {
            app.common.AppInfo.setChannelIfNeed("remix");
        }
    }

    @Test
    public void homeTabRouteSelectsTheTab() throws Exception {
        ARouter.getInstance().build("/home/tab").withString("tab", "message").navigation(RuntimeEnvironment.getApplication());
        // the route's interceptors run on ARouter's own thread first
        Intent intent = AppHost.runUntilNextActivity(3000);
        assertNotNull(intent);
        MainActivity main = (MainActivity) AppHost.start(intent);
        // The tab extra "message" selects the message tab; FOLLOW's index of -1 shows that tab is
        // not present.
        assertEquals(MainTab.MESSAGE.index(), main.getCurrentItem());
        assertEquals(-1, MainTab.FOLLOW.index());
    }

    @Test
    public void doubleBackExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the exit hint.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second back right after the first finishes the screen once 600 ms of clock have run.
        AppHost.run(600);
        assertTrue(main.isFinishing());
    }
}
