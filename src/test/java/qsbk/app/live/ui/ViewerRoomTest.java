package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.AppRuntime;
import app.live.LiveLauncher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.remix.AppHost;

/** L5 the viewer room: LiveLauncher opens it, it joins the anchor's room and plays the stream. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRoomTest {

    private final OkHttpClient mClient = new OkHttpClient();
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    /** Anchor 10001 goes live on the server from another device; the stream's reply. */
    private JSONObject anchorGoesLive(String token) throws Exception {
        Request request = new Request.Builder().url(mServer.get().url() + "/v1/live/stream/new").header("token", token)
                .post(new FormBody.Builder().add("content", "晚间直播").add("enable", "1").build()).build();
        try (Response response = mClient.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    @Test
    public void viewerJoinsTheRoomSeesItsMessagesAndLeavesWhenItEnds() throws Exception {
        String anchorToken = mServer.get().signIn(10001);
        JSONObject stream = anchorGoesLive(anchorToken);
        User viewer = new User();
        viewer.originId = 10002;
        viewer.origin = 1;
        mServer.signInAs(viewer);

        CommonVideo live = AppRuntime.fromJson(stream.toString(), CommonVideo.class);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LiveLauncher.toLive(from, live);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        LivePullActivity room = (LivePullActivity) AppHost.start(intent);
        assertEquals("{\"live_click_origin\":\"登录页\"}", room.getExtraJsonData());

        // the anchor's own socket in the same room
        List<String> anchorGot = new CopyOnWriteArrayList<>();
        assertTrue(AppHost.runUntil(() -> room.getLiveRoomServerIp() != null, 5000));
        WebSocket anchor = AppHost.listen(room.getLiveRoomServerIp() + "?uid=10001", anchorGot);
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected(), 5000));
        assertTrue(room.getRoomId() > 0);
        assertEquals(720, room.mVideoWidth);
        assertEquals(View.GONE, room.findViewById(R.id.tv_connecting).getVisibility());

        // the anchor's comment shows in the room (after the room's own join and online count); a like goes to the anchor
        assertTrue(AppHost.runUntil(() -> room.mOnlineUserCount == 1, 5000));
        int shown = room.mAdapter.getItemCount();
        anchor.send("{\"u\":10001,\"p\":1,\"m\":{\"name\":\"Remix Tester\",\"text\":\"欢迎\"}}");
        assertTrue(AppHost.runUntil(() -> room.mAdapter.getItemCount() == shown + 1, 5000));
        room.findViewById(R.id.btn_love).performClick();
        assertTrue(AppHost.runUntil(() -> anchorGot.stream().anyMatch(m -> m.contains("\"p\":3") && m.contains("10002")), 5000));

        // the anchor ends the live: the room closes
        anchor.send("{\"u\":10001,\"p\":5}");
        assertTrue(AppHost.runUntil(room::isFinishing, 5000));
        assertEquals(room.getString(R.string.live_ended), ShadowToast.getTextOfLatestToast());
        anchor.cancel();
    }

    @Test
    public void aLiveThatEndedClosesTheRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra("live", AppRuntime.fromJson("{\"author\":{\"originId\":10002}}", CommonVideo.class));
        LivePullActivity room = Robolectric.buildActivity(LivePullActivity.class, intent).setup().get();
        assertTrue(AppHost.runUntil(room::isFinishing, 5000));
        assertEquals(room.getString(R.string.live_ended), ShadowToast.getTextOfLatestToast());
    }
}
