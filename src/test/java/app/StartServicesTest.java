/*
 * Drives account storage, the review gate, the launch config with the upgrade download, and the
 * domain refresh through the app's own classes, with the AppHost.Server rule answering every
 * network call. AppHost.run steps the main looper's clock by a fixed amount, so debounced and
 * delayed work fires at known points. Each test reads its results back from AppPrefs,
 * ReviewChecker's static fields, shown dialogs and started intents rather than from mocks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.common.AppPrefs;
import app.common.ReviewChecker;
import app.remix.DomainManager;
import app.remix.StoragePaths;
import net.UrlUtils;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.net.update.UpdateService;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.UpgradeDialog;

/** S5 account, S7 review gate, S8 launch config and upgrade, S9 domain refresh, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    /**
     * The rule serves the HTTP requests the app makes during each test; mServer.get().url() is the
     * base address it answers on, which the domain test expects back as the live domain.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Test
    public void accountKeepsUserAcrossReloadAndLogoutClearsIt() {
        // A token plus a user is what makes isLogin true here, and the later logout must undo
        // both.
        AccountManager account = AccountManager.getInstance();
        User user = new User();
        user.originId = 7;
        user.loginType = "onekey";
        account.setToken("t");
        account.setUser(user);
        assertTrue(account.isLogin());

        // a later user without login type keeps the ids and the type of the stored one
        User update = new User();
        update.name = "n";
        account.setUser(update);
        assertEquals(7, account.getUser().originId);
        assertEquals("onekey", account.getUser().loginType);

        // balance saves are debounced: only the last of a burst is written, 3 s after it
        account.setBalance(10, -1);
        account.setBalance(20, 5);
        // Trace: the second call restarts the 3 s wait, so at 2000 ms nothing is written and the
        // balance still reads its unsaved -1. At 3100 ms the 20 and 5 of the last call are stored,
        // and the 10 of the first call never is.
        AppHost.run(2000);
        assertEquals(-1L, AppPrefs.INSTANCE.getBalance());
        AppHost.run(1100);
        assertEquals(20L, AppPrefs.INSTANCE.getBalance());
        assertEquals(5L, AppPrefs.INSTANCE.getPackageCoin());

        // Logout ends the session, which shows as isLogin false and a null user.
        account.logout();
        assertFalse(account.isLogin());
        assertNull(account.getUser());
    }

    @Test
    public void reviewStateFollowsTheServerAndRetriesOnFailure() {
        // setup() runs create, start and resume, so the main screen's own start-up work, including
        // its first review check and popup, begins here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the live tab's start-up popup comes first; the review dialogs are looked for after it
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        // Clearing the shadow's dialog record makes the later getLatestDialog check see only
        // dialogs opened after this point.
        ShadowDialog.reset();
        ReviewChecker.setReviewState(true);
        // The server's answer turns the forced true state to false, and the looper runs for up to
        // 1.5 s for that response to be handled.
        ReviewChecker.checkReviewStateIfNeed(activity, null, true);
        AppHost.runUntilNextActivity(1500);
        assertFalse(ReviewChecker.sInReview);

        // a failed check leaves the state and tries again 5 s later while the screen is active
        ReviewChecker.setReviewState(true);
        // Pointing the check at a path the server does not serve makes the request fail, so
        // sInReview keeps the true set just above.
        ReviewChecker.setReviewCheckRequestUrl("https://api.streamapp.example/v1/review/missing");
        ReviewChecker.checkReviewStateIfNeed(activity, null, true);
        AppHost.run(1000);
        assertTrue(ReviewChecker.sInReview);
        // The working path is restored before the 5 s retry fires so that the retry succeeds, and
        // the extra 500 ms gives its response time to arrive.
        ReviewChecker.setReviewCheckRequestUrl("https://api.streamapp.example/v1/review/mask/info");
        AppHost.run(5000);
        AppHost.run(500);
        assertFalse(ReviewChecker.sInReview);
        // The state changed on the retry, yet no dialog is left showing.
        assertNull(ShadowDialog.getLatestDialog());

        // the main screen checks again when it resumes: a changed state is announced in a dialog, whose OK leads to the main screen
        ReviewChecker.setReviewState(true);
        // Zeroing the last check time makes the 5-minute window look expired, so the resume below
        // sends a request.
        ReviewChecker.sLastCheckTime = 0;
        controller.pause().resume();
        AppHost.run(1000);
        assertFalse(ReviewChecker.sInReview);
        // The shown dialogs are filtered for a SimpleDialog because other dialogs opened by the
        // main screen can also be in the list.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SimpleDialog).findFirst().get();
        assertTrue(dialog.isShowing());
        dialog.findViewById(qsbk.app.remix.R.id.dialog_positive).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // within 5 minutes a resume asks nothing
        ReviewChecker.setReviewState(true);
        // sLastCheckTime now holds the time of the check just made, so this resume falls inside
        // the window and the forced true survives.
        controller.pause().resume();
        AppHost.run(1000);
        assertTrue(ReviewChecker.sInReview);
    }

    @Test
    public void mainScreenChecksForAnUpgradeThenStoresTheLaunchConfigAndTheUpgradeDownloadsTheApk() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch tab order is non-empty only once the launch config response has been stored,
        // so waiting for it (up to 1.5 s) marks that point.
        AppHost.runUntil(() -> !AppPrefs.INSTANCE.getLaunchTabOrder().isEmpty(), 1500);
        assertTrue(AppPrefs.INSTANCE.getLaunchV2());
        assertEquals(1, qsbk.app.remix.ui.MainTab.MESSAGE.index());

        // The upgrade dialog is found by its fragment tag and must be an UpgradeDialog, since the
        // server offers a version newer than the one installed.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("upgrade");
        assertTrue(dialog instanceof UpgradeDialog);
        // The storage permissions are granted before the click, so the click leads to a started
        // UpdateService.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.getView().findViewById(qsbk.app.remix.R.id.dialog_upgrade).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric records a started service without running it, so the captured intent is
        // passed to a built UpdateService and its start command is driven by hand.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        File apk = new File(StoragePaths.getRoot(), "Remix.apk");
        // The download counts as done once the file reaches the 4096 bytes served, and the
        // equality check after the wait rules out a longer file.
        AppHost.runUntil(() -> apk.length() >= 4096, 2000);
        assertEquals(4096, apk.length());
        // After writing the APK, the service opens it with an ACTION_VIEW intent of the
        // package-archive MIME type, which is how Android hands a file to its package installer.
        Intent install = AppHost.runUntilNextActivity(1000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the newest version is installed: no upgrade is offered, no dialog
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        // With the installed versionCode raised to 200, a new main screen's check finds no newer
        // version and adds no upgrade fragment.
        MainActivity newest = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.run(1000);
        assertNull(newest.getSupportFragmentManager().findFragmentByTag("upgrade"));
    }

    @Test
    public void domainRefreshTakesTheDomainsFromTheConfigServer() {
        // The live domain is cleared first, so the wait below ends only when the refresh sets a
        // new one.
        UrlUtils.setLiveDomain(null);
        DomainManager.refreshDomain(RuntimeEnvironment.getApplication());
        AppHost.runUntil(() -> UrlUtils.getLiveDomain() != null, 2000);
        assertEquals(mServer.get().url(), UrlUtils.getLiveDomain());
    }
}
