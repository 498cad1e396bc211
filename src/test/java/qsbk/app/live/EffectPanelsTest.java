package qsbk.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.AccountManager;
import qsbk.app.core.model.User;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.remix.AppHost;
import stubserver.RemixServer;

/** L8: the beauty and sticker panels of the push screen; L9: the local effect resources. */
@RunWith(RobolectricTestRunner.class)
public class EffectPanelsTest {

    private RemixServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startServer();
        User user = new User();
        user.originId = 10001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void panelsOpenFromStartForm() {
        LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class).setup().get();
        AppHost.run(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(AppHost.visibleTexts(activity));
        activity.findViewById(R.id.ll_start_beauty).performClick();
        AppHost.run(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_container).getVisibility());
        System.out.println(AppHost.visibleTexts(activity));
        activity.findViewById(R.id.ll_start_sticker).performClick();
        for (int i = 0; i < 20; i++) AppHost.run(100);
        System.out.println(AppHost.visibleTexts(activity));
    }
}
