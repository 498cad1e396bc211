/*
 * Drives the real-name screens end to end. Each test opens a screen by its router path from a
 * plain host activity, types into its fields, taps done, and checks both the result the screen
 * finishes with and what the stub server accepted or refused. setUp signs in a user with origin id
 * 10001 directly through AccountManager. Adolescent mode is cleared before and after each test,
 * because AccountManager is process-wide and one test turns it on. Waiting goes through
 * AppHost.runUntil, which mixes real time for network answers with the looper's clock for timers.
 */
package qsbk.app.pay.ui.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.AccountManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.model.User;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.auth.AuthManualActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import router.ARouterManager;

/** A1: the real-name screens opened by their routes, checked by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * The one number used both for sending codes and for reading the server's inbox.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private Activity mHost;

    @Before
    public void setUp() {
        User user = new User();
        user.originId = 10001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setAdolescentMode(false);
        // A plain Activity as host, so the screen it starts can be read from its shadow instead of
        // being launched.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().setAdolescentMode(false);
    }

    /**
     * Navigates with request code 7 so the route starts for result; the started intent is read
     * from the host's shadow and built with AppHost.start, because Robolectric only records
     * started activities.
     */
    private Activity open(String path) throws Exception {
        ARouterManager.getInstance().build(path).navigation(mHost, 7);
        // Polls instead of checking once, allowing for the route being resolved after navigation
        // returns.
        assertTrue(AppHost.runUntil(() -> shadowOf(mHost).peekNextStartedActivityForResult() != null, 5000));
        return AppHost.start(shadowOf(mHost).getNextStartedActivityForResult().intent);
    }

    /**
     * Asks the server's inbox endpoint for the code held for PHONE, through a separate client so
     * the app's dispatcher, which AppHost.run watches, does not see the call.
     */
    private String inbox() throws Exception {
        Request request = new Request.Builder().url(mServer.get().url() + "/sms/inbox?phone=" + PHONE).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("code");
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void mobileWrongCodeIsRefusedRightCodeVerifies() throws Exception {
        Activity auth = open("/auth/mobile2");
        TextView verify = auth.findViewById(R.id.tv_verify_code);
        TextView tip = auth.findViewById(R.id.tv_error_tip);
        type(auth, R.id.et_phone, PHONE);
        verify.performClick();
        assertTrue(AppHost.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String code = inbox();
        assertEquals(6, code.length());

        // Chooses a code sure to differ from the real one: 000000, or 000001 when 000000 is the
        // real code.
        type(auth, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        auth.findViewById(R.id.btn_done).performClick();
        assertTrue(AppHost.runUntil(() -> tip.getText().length() > 0, 5000));
        assertEquals("验证码错误或已过期", tip.getText().toString());
        assertFalse(auth.isFinishing());

        type(auth, R.id.et_code, code);
        // Editing the code field clears the earlier error tip before any new request.
        assertEquals("", tip.getText().toString());
        auth.findViewById(R.id.btn_done).performClick();
        assertTrue(AppHost.runUntil(auth::isFinishing, 5000));
        // Success finishes the screen with RESULT_OK for the caller's request.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    @Test
    public void mobileInputChecksAndCountdown() throws Exception {
        Activity auth = open("/auth/mobile2");
        TextView verify = auth.findViewById(R.id.tv_verify_code);
        TextView tip = auth.findViewById(R.id.tv_error_tip);
        // This number leaves both buttons disabled; performClick still calls the listener on a
        // disabled view, so the toast below comes from the screen's own phone check.
        type(auth, R.id.et_phone, "2380013800");
        type(auth, R.id.et_code, "123456");
        assertFalse(verify.isEnabled());
        assertFalse(auth.findViewById(R.id.btn_done).isEnabled());
        verify.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(auth, R.id.et_phone, PHONE);
        // A valid phone enables both buttons even before any code has been sent.
        assertTrue(verify.isEnabled());
        assertTrue(auth.findViewById(R.id.btn_done).isEnabled());
        verify.performClick();
        // The countdown starts only once the send succeeds, so this waits for the button to turn
        // disabled.
        assertTrue(AppHost.runUntil(() -> !verify.isEnabled(), 5000));
        // The countdown starts at 60 s; after 30 s of clock it is still running, and 61 s in all
        // is past its end, restoring the label and the button.
        assertEquals("60s后重发", verify.getText().toString());
        AppHost.run(30_000);
        assertTrue(verify.getText().toString().endsWith("s后重发"));
        assertFalse(verify.isEnabled());
        AppHost.run(31_000);
        assertEquals("获取验证码", verify.getText().toString());
        assertTrue(verify.isEnabled());

        // the stand-in sends at most one code a minute of real time
        verify.performClick();
        // Only about 61 s of looper clock, not real time, has passed, so the server refuses: the
        // error shows in the tip and the button stays enabled for another try.
        assertTrue(AppHost.runUntil(() -> tip.getText().length() > 0, 5000));
        assertEquals("验证码发送太频繁，请稍后再试", tip.getText().toString());
        assertTrue(verify.isEnabled());
    }

    @Test
    public void cardNeedsValidInputAndMatchingIdentity() throws Exception {
        Activity auth = open("/auth/idcard2");
        TextView tip = auth.findViewById(R.id.tv_error_tip);
        type(auth, R.id.et_name, "张三");
        type(auth, R.id.et_card, "110105194912310021");
        // The first number keeps done disabled and the second enables it, so the form of the
        // number is checked before any request.
        assertFalse(auth.findViewById(R.id.btn_done).isEnabled());
        type(auth, R.id.et_card, "440524188001010014");
        assertTrue(auth.findViewById(R.id.btn_done).isEnabled());
        auth.findViewById(R.id.btn_done).performClick();
        assertTrue(AppHost.runUntil(() -> tip.getText().length() > 0, 5000));
        // The second number passes the form check, but the server refuses it with this name, and
        // the screen stays open.
        assertEquals("姓名与身份证号码不一致", tip.getText().toString());
        assertFalse(auth.isFinishing());

        // A number ending in a lower-case x is accepted by the form and by the server with this
        // name.
        type(auth, R.id.et_card, "11010519491231002x");
        auth.findViewById(R.id.btn_done).performClick();
        assertTrue(AppHost.runUntil(auth::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    @Test
    public void cardManualReviewAndMinor() throws Exception {
        // With this name and number, the server's answer leads the screen to start
        // AuthManualActivity for result instead of showing an error.
        Activity auth = open("/auth/idcard2");
        type(auth, R.id.et_name, "李四");
        type(auth, R.id.et_card, "440524188001010014");
        auth.findViewById(R.id.btn_done).performClick();
        // An effectively final copy for the lambda, since auth is reassigned further down.
        Activity card = auth;
        assertTrue(AppHost.runUntil(() -> shadowOf(card).peekNextStartedActivityForResult() != null, 5000));
        Intent manual = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(AuthManualActivity.class.getName(), manual.getComponent().getClassName());
        // the card screen waits for the manual review's own result
        assertFalse(auth.isFinishing());
        // receiveResult delivers RESULT_OK as if the review screen had finished, and the card
        // screen then finishes with RESULT_OK itself.
        shadowOf(auth).receiveResult(manual, Activity.RESULT_OK, null);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        auth = open("/auth/idcard2");
        type(auth, R.id.et_name, "王小明");
        // A child's number: the screen turns on adolescent mode, starts
        // AdolescentVideoListActivity and must not report success.
        type(auth, R.id.et_card, "110101201501010011");
        auth.findViewById(R.id.btn_done).performClick();
        assertTrue(AppHost.runUntil(() -> {
            // Each call takes an intent off the recorded queue, so other started intents are
            // dropped until the adolescent screen appears.
            Intent next = shadowOf(mHost).getNextStartedActivity();
            return next != null && AdolescentVideoListActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000));
        assertTrue(AccountManager.getInstance().isAdolescentMode());
        assertEquals("未满18周岁，已为你开启青少年模式", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    @Test
    public void manualEntryAcceptedClosesTheCardScreen() throws Exception {
        Activity auth = open("/auth/idcard2");
        // The tap starts the entry screen for result with no wait, so its intent is read straight
        // away.
        auth.findViewById(R.id.tv_manual).performClick();
        Intent abroadIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
        Activity abroad = AppHost.start(abroadIntent);
        type(abroad, R.id.et_name, "Li Lei");
        type(abroad, R.id.et_card, "E12345678");
        // A Latin name and a number led by a letter are accepted, and the entry screen finishes
        // with RESULT_OK.
        abroad.findViewById(R.id.btn_done).performClick();
        assertTrue(AppHost.runUntil(abroad::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(abroad).getResultCode());

        // Passing that result back closes the card screen with RESULT_OK too.
        shadowOf(auth).receiveResult(abroadIntent, Activity.RESULT_OK, null);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }
}
