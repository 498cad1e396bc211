/*
 * Drives ReportHelper.report under Robolectric against the AppHost.Server rule. A logged-in user
 * picks the third reason from the list dialog. A second progress dialog then shows while the
 * request runs, and the report the server recorded must carry both users' origin and id plus the
 * chosen reason text. The logged-out case checks that no dialog is created, both for an empty
 * token and for a null activity.
 */
package app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.AccountManager;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;
import qsbk.app.remix.AppHost;

/** F1: reporting a user picks a reason and posts it to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    /**
     * A minimal BaseActivity host, so report has a real activity to attach its dialogs to; it uses
     * a framework layout, so no app layout is involved.
     */
    public static class ReportActivity extends BaseActivity {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /**
     * JUnit creates a fresh server for each test; mServer.get().reports() lists what that server
     * received, one map of form fields per report.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    private static User user(long origin, long originId) {
        User user = new User();
        user.origin = origin;
        user.originId = originId;
        return user;
    }

    @Test
    public void reasonIsPostedAndTheServerMessageShown() {
        // The reporter is origin 2 and id 1001, and these must come back as c_source and c_uid;
        // the reported user (3, 77) becomes s_source and s_uid.
        AccountManager.getInstance().setUser(user(2, 1001));
        AccountManager.getInstance().setToken("token");
        BaseActivity activity = Robolectric.setupActivity(ReportActivity.class);

        ReportHelper.report(activity, user(3, 77));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(activity).contains(activity.getString(R.string.live_report_select_tips)));
        String reason = activity.getResources().getStringArray(R.array.live_report_types)[2];
        // Clicking position 2 picks the same entry that was read into reason, so c_content can be
        // compared with the resource text.
        dialog.getListView().performItemClick(null, 2, 2);

        Dialog saving = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, saving);
        assertTrue(saving.isShowing());
        // The request completes asynchronously; waiting up to 5000 ms for the saving dialog to
        // close is what tells the test it finished.
        AppHost.runUntil(() -> !saving.isShowing(), 5000);
        assertEquals(1, mServer.get().reports().size());
        Map<String, String> report = mServer.get().reports().get(0);
        assertEquals("3", report.get("s_source"));
        assertEquals("77", report.get("s_uid"));
        assertEquals("2", report.get("c_source"));
        assertEquals("1001", report.get("c_uid"));
        assertEquals(reason, report.get("c_content"));
        assertFalse(saving.isShowing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingHappensWhenLoggedOut() {
        // An empty token counts as logged out. In that state, and with a null activity, report
        // must return without creating any dialog, so the latest dialog stays the one from before.
        AccountManager.getInstance().setToken("");
        BaseActivity activity = Robolectric.setupActivity(ReportActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        ReportHelper.report(activity, user(3, 77));
        ReportHelper.report(null, user(3, 77));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
