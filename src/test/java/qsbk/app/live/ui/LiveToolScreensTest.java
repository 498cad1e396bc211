/*
 * Drives two screens against the rule's server: the network config screen, whose spinner switches
 * UrlUtils between environments and whose buttons save host fields and toggle a live-info
 * preference, and the family gate, which sends the user on according to login state and the
 * server's answer. The config screen is opened by its router path and the gate by building it
 * directly, and each test then waits for the next started intent or a dialog, because the screens
 * act after asynchronous work.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.AppPrefs;
import net.UrlUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.config.NetworkConfigActivity;
import qsbk.app.live.ui.family.FamilyBlankActivity;
import qsbk.app.live.ui.family.FamilyCreateActivity;
import qsbk.app.remix.AppHost;
import router.ARouterManager;

/** L3 the network config screen, L4 the family create gate. */
@RunWith(RobolectricTestRunner.class)
public class LiveToolScreensTest {

    /**
     * The rule's server answers the screens' requests; tests sign accounts in with signInAs and
     * read its address with url().
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Test
    public void networkConfigSwitchesEnvironmentsAndSavesHosts() throws Exception {
        // Opening by router path, not by class, also checks that the path leads to the config
        // screen; the started intent is caught by runUntilNextActivity within 3000 ms and then
        // launched.
        ARouterManager.getInstance().build("/live/network/config").navigation(RuntimeEnvironment.getApplication());
        Activity config = AppHost.start(AppHost.runUntilNextActivity(3000));
        assertTrue(config instanceof NetworkConfigActivity);

        ((Spinner) config.findViewById(R.id.spinner)).setSelection(3);
        // Draining pending main-looper work lets the spinner's selection take effect before the
        // domains are read.
        AppHost.run(0);
        // Position 3 selects the test3 environment: the api, live and pay domains and the env name
        // all change together, and isInTestEnvironment turns true.
        assertEquals("https://test3.appdomain.example", UrlUtils.getApiDomain());
        assertEquals("https://livetest3.appdomain.example", UrlUtils.getLiveDomain());
        assertEquals("https://pay.appdomain.example/paytest", UrlUtils.getPayDomain());
        assertEquals("test3", UrlUtils.getEnv());
        assertTrue(UrlUtils.isInTestEnvironment());

        ((Spinner) config.findViewById(R.id.spinner)).setSelection(0);
        AppHost.run(0);
        // Position 0 returns to production, which is the base the save step below starts from.
        assertEquals("https://api.appdomain.example", UrlUtils.getApiDomain());
        assertEquals("production", UrlUtils.getEnv());

        // a blank field keeps its domain
        ((EditText) config.findViewById(R.id.et_api_host)).setText(" " + mServer.get().url() + " ");
        ((EditText) config.findViewById(R.id.et_pay_host)).setText("");
        // The api field is padded with spaces, so the equality below shows save trims its input;
        // the pay field is empty, so the pay domain stays the production one set by position 0.
        config.findViewById(R.id.btn_save).performClick();
        assertEquals(mServer.get().url(), UrlUtils.getApiDomain());
        assertEquals("https://pay.appdomain.example", UrlUtils.getPayDomain());

        // Reading the flag first keeps the test independent of its stored default; the click must
        // invert whatever it was.
        boolean shown = AppPrefs.INSTANCE.getShowLiveInfo();
        config.findViewById(R.id.btn_show_live_info).performClick();
        assertEquals(!shown, AppPrefs.INSTANCE.getShowLiveInfo());
        // The label is chosen by the value before the click: if it was on, the button now shows
        // the tips text, otherwise the no-tips text.
        assertEquals(config.getString(shown ? R.string.show_live_info_tips : R.string.show_live_info_no_tips),
                ((TextView) config.findViewById(R.id.btn_show_live_info)).getText().toString());
    }

    @Test
    public void familyGateOpensCreateOnlyWhenTheServerAllows() {
        // level 5: allowed
        mServer.signInAs(10001);
        // setup() runs create, start and resume, which starts the gate's check; on an allowed
        // account the gate opens the create screen and finishes itself.
        FamilyBlankActivity allowed = Robolectric.buildActivity(FamilyBlankActivity.class).setup().get();
        Intent next = AppHost.runUntilNextActivity(3000);
        assertEquals(FamilyCreateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(allowed.isFinishing());

        // level 1: the server's reason in a dialog whose button closes the screen
        mServer.signInAs(10002);
        FamilyBlankActivity refused = Robolectric.buildActivity(FamilyBlankActivity.class).setup().get();
        // The refusal comes after a network reply, so the test waits up to 3000 ms for any dialog;
        // its message is the server's text word for word.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("等级达到3级才能创建家族", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Finishing proves the positive button closes the gate screen, not only the dialog.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void familyGateSendsALoggedOutUserToLogin() {
        // Nobody is signed in here, so the gate must route to the login screen, which is matched
        // by class name string, and finish.
        FamilyBlankActivity gate = Robolectric.buildActivity(FamilyBlankActivity.class).setup().get();
        Intent next = AppHost.runUntilNextActivity(3000);
        assertEquals("qsbk.app.remix.ui.login.LoginActivity", next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }
}
