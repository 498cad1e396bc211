/*
 * Robolectric tests of how the app reacts to connectivity broadcasts. When the network returns,
 * the live domain is refreshed to the url of the local test server. When mobile data comes on
 * while a LivePullActivity is up, a toast is shown. Every change goes through network(): it sets
 * the shadow's active network, broadcasts CONNECTIVITY_ACTION and then runs AppHost, so each step
 * is handled before the next check. setUp clears the throttle map and starts from no network, so
 * the first change in each test counts as a change.
 */
package qsbk.app.remix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.common.AppRuntime;
import net.UrlUtils;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.R;

/** P4: the receiver the app registers at start refreshes the domains when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    /**
     * Starts the test server for each test; its url is the value the refreshed live domain must
     * reach.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // the domain refresh is throttled per process for 60 s
        ReflectionHelpers.<Map<?, ?>>getStaticField(AppRuntime.class, "sLastCallTimes").clear();
        // start from "no network" so the next change is seen
        network(null);
    }

    private void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Called after every broadcast so that the checks that follow see what the receiver has
        // done with it.
        AppHost.run(0);
    }

    private static NetworkInfo mobile() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // ShadowNetworkInfo.newInstance takes the subtype number but not its name, so the name
        // field is written by reflection.
        ReflectionHelpers.setField(info, "mSubtypeName", "LTE");
        return info;
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkBackRefreshesDomains() {
        // A domain that differs from the server's is set first, so a passing check proves the
        // refresh replaced it.
        UrlUtils.setLiveDomain("http://127.0.0.1:9");
        network(wifi());
        // Polls for up to 5000 ms, because the refresh finishes some time after the broadcast. The
        // null-toast check below shows that a Wi-Fi return shows no mobile-data warning.
        AppHost.runUntil(() -> mServer.get().url().equals(UrlUtils.getLiveDomain()), 5000);
        assertEquals(mServer.get().url(), UrlUtils.getLiveDomain());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void mobileDataWhileAStreamPlaysShowsTheToast() {
        // With only a plain Activity in front, switching to mobile data shows no toast, so the
        // toast depends on a stream screen being up.
        Robolectric.buildActivity(Activity.class).setup();
        network(mobile());
        assertNull(ShadowToast.getLatestToast());

        // Resets to no network before opening LivePullActivity, so the Wi-Fi and mobile broadcasts
        // that follow each count as changes. Only the mobile one is expected to show
        // netstate_mobile.
        network(null);
        Robolectric.buildActivity(LivePullActivity.class).setup();
        network(wifi());
        assertNull(ShadowToast.getLatestToast());
        network(mobile());
        assertEquals(mApp.getString(R.string.netstate_mobile), ShadowToast.getTextOfLatestToast());
    }
}
