/*
 * Checks NobleManager's two server calls. updateNobleInfo loads the noble level config, and
 * updateNobleStatus loads the signed-in user's noble state and writes it to AccountManager's user.
 * Each call gets a callback from counting, whose onSuccess increments mSuccesses, and the tests
 * wait on that counter. setUp clears NobleManager's singleton, so every test starts with no cached
 * config.
 */
package qsbk.app.remix.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.AccountManager;
import app.common.NobleManager;
import http.ResponseCallback;
import net.UrlUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.remix.AppHost;

/** G5: noble config and the signed-in user's noble status from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NobleTest {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    /**
     * Starts at 0 in every test, because JUnit makes a new instance for each test method.
     */
    private int mSuccesses;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NobleManager.class, "mInstance", null);
    }

    private ResponseCallback counting() {
        return new ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                mSuccesses++;
            }
        };
    }

    @Test
    public void configLoadsOnceAndUnchangedAnswersKeepTheCache() {
        // Nothing is known before the first load.
        assertNull(NobleManager.instance().getNobleName(2));
        NobleManager.instance().updateNobleInfo(counting());
        assertTrue(AppHost.runUntil(() -> mSuccesses == 1, 15_000));
        assertEquals("Duke", NobleManager.instance().getNobleName(2));
        // Level 2's light list starts with gift 101.
        assertEquals(Long.valueOf(101), NobleManager.instance().getNobleLight(2).get(0));
        // Medals arrive after the success callback, so they are waited for separately.
        assertTrue(AppHost.runUntil(() -> NobleManager.instance().getNobleMedal(1) != null, 15_000));
        // the same answer again changes nothing and reports nothing
        NobleManager.instance().updateNobleInfo(counting());
        AppHost.run(1000);
        // The counter stays at 1, because the second, identical answer does not call onSuccess.
        assertEquals(1, mSuccesses);
    }

    @Test
    public void configWithoutLevelsIsStillKept() throws Exception {
        // A separate server answers err 0 with an empty privileges list. setLiveDomain points the
        // noble request at it, with the trailing slash removed.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"err\":0,\"privileges\":[]}"));
        UrlUtils.setLiveDomain(server.url("").toString().replaceAll("/$", ""));
        NobleManager.instance().updateNobleInfo(counting());
        assertTrue(AppHost.runUntil(() -> mSuccesses == 1, 15_000));
        assertTrue(NobleManager.instance().getNoblePrivileges().isEmpty());
        server.shutdown();
    }

    @Test
    public void activeStatusIsWrittenToTheSignedInUser() throws Exception {
        // the first seeded user (phone 13800000001)
        mServer.signInAs(10001);
        NobleManager.instance().updateNobleStatus(counting());
        assertTrue(AppHost.runUntil(() -> mSuccesses == 1, 15_000));
        User me = AccountManager.getInstance().getUser();
        assertEquals(2, me.getNobleLevel());
        // nobelExpire keeps the millisecond value exactly as the server sent it.
        assertEquals(1893456000000L, me.nobelExpire);
        assertTrue(NobleManager.instance().getNobleStatus(2).active);
    }

    @Test
    public void noSessionMeansNoStatus() {
        // A user is set but no token, so the status call still succeeds while leaving the status
        // map empty and the noble level at 0.
        User me = new User();
        me.originId = 10001;
        AccountManager.getInstance().setUser(me);
        NobleManager.instance().updateNobleStatus(counting());
        assertTrue(AppHost.runUntil(() -> mSuccesses == 1, 15_000));
        assertTrue(NobleManager.instance().getNobleStatus().isEmpty());
        assertEquals(0, AccountManager.getInstance().getUser().getNobleLevel());
    }
}
