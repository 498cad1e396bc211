/*
 * Checks the room's custom buttons, menu and gift features, both in the anchor's push room and in
 * a viewer's pull room, against the stub server from the AppHost.Server rule. joinAsViewer sets up
 * the viewer side: it creates a stream over HTTP as account 10001, signs in as 10002 and launches
 * the pull room for that stream. A listener socket for uid 10001 stands in for the anchor and
 * records which gift frames are relayed. Looper time is advanced explicitly with AppHost.run, so
 * countdowns, tips, the continue button and the effect queue can be checked at known offsets.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tencent.qgame.animplayer.mix.Resource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import effect.ModelPathConfig;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

import app.guide.GuideManager;
import com.app.hubert.guide.core.GuideLayout;
import app.common.AppRuntime;
import app.common.AppPrefs;
import app.common.ConfigManager;
import app.live.LiveLauncher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftItemView;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.vap.PkVapAnimView;
import qsbk.app.remix.AppHost;
import router.ARouterManager;

/** L2 the room's buttons and menu, in the anchor's push room and in a viewer's room. */
@RunWith(RobolectricTestRunner.class)
public class LiveButtonsTest {

    /**
     * The page address that both the punch-in action and the task menu option are expected to pass
     * to WebActivity.
     */
    private static final String TASK_PAGE = "https://live.liveapp.example/task.html";

    /**
     * Owns the stub server; joinAsViewer reaches its URL and a sign-in token through
     * mServer.get().
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Signs in through the server rule with origin 1 and no name; the viewer tests use 10001 for
     * the anchor and 10002 for the viewer.
     */
    private void signIn(long originId) {
        User user = new User();
        user.originId = originId;
        user.origin = 1;
        mServer.signInAs(user);
    }

    /**
     * Takes the next started intent from the activity's shadow, which consumes it, asserts that it
     * opens WebActivity, and returns its URL extra.
     */
    private static String nextWebPage(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebActivity.EXTRA_URL);
    }

    @Test
    public void pushRoomShowsTheRoomsButtonsPunchesInAndTipsTheTask() throws Exception {
        signIn(10001);
        ARouterManager.getInstance().build("/live/new").navigation(RuntimeEnvironment.getApplication());
        // The router starts the push screen from the application context, so its intent is awaited
        // for up to 3000 ms and then started.
        LivePushActivity push = (LivePushActivity) AppHost.start(AppHost.runUntilNextActivity(3000));
        ((EditText) push.findViewById(R.id.et_title)).setText("标题");
        push.findViewById(R.id.ll_start).performClick();
        assertTrue(AppHost.runUntil(() -> push.findViewById(R.id.layout_start_live).getVisibility() == View.GONE, 5000));

        // the room's tabs [task, gift, gift_id] show in reverse order
        ViewGroup buttons = push.findViewById(R.id.ll_custom_buttons);
        // Three buttons are expected; the gift entry sits in the middle at index 1.
        assertEquals(3, buttons.getChildCount());
        assertEquals(R.id.live_gift_entry_btn, buttons.getChildAt(1).getId());
        // The bottom bar is visible once the push room is live.
        assertEquals(View.VISIBLE, push.mBottomBar.getVisibility());

        // punch-in from the more actions opens the task page (type 2 option)
        push.findViewById(R.id.btn_more).performClick();
        // The punch-in action is found by its visible text inside the bottom actions.
        AppHost.find(push.findViewById(R.id.bottom_actions), TextView.class, "打卡").performClick();
        assertEquals(TASK_PAGE, nextWebPage(push));

        // the server's task message: red dot on the task button and a tip that goes after 3 s
        push.onMessageReceived("{\"u\":0,\"p\":139,\"m\":{\"icon_type\":\"task\",\"red_dot\":1,\"tips\":\"领取奖励\",\"count_down\":3}}");
        // Index 2 holds the task button because the order is reversed; its second child is the red
        // dot, which the message made visible.
        assertEquals(View.VISIBLE, ((ViewGroup) buttons.getChildAt(2)).getChildAt(1).getVisibility());
        assertNotNull(push.mLargeGiftAnimLayout.findViewById(R.id.live_task_tips));
        // 3100 ms is just past the message's 3-second countdown, so the tip view has been removed
        // from the layout.
        AppHost.run(3100);
        assertNull(push.mLargeGiftAnimLayout.findViewById(R.id.live_task_tips));
    }

    /**
     * Creates the stream over HTTP as account 10001 using a server-issued token, with content and
     * enable=1 form fields, and parses the response body as the live video. Only after that does
     * it sign in as 10002, so the room is watched by a different account from its anchor. The room
     * is launched from a bare activity, whose next started intent is then built.
     */
    private LivePullActivity joinAsViewer() throws Exception {
        Request request = new Request.Builder().url(mServer.get().url() + "/v1/live/stream/new").header("token", mServer.get().signIn(10001))
                .post(new FormBody.Builder().add("content", "晚间直播").add("enable", "1").build()).build();
        JSONObject stream;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            stream = new JSONObject(response.body().string());
        }
        signIn(10002);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LiveLauncher.toLive(from, AppRuntime.fromJson(stream.toString(), CommonVideo.class));
        return (LivePullActivity) AppHost.start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void viewerOpensTheMenuAndTheGiftWall() throws Exception {
        LivePullActivity room = joinAsViewer();
        ViewGroup buttons = room.findViewById(R.id.ll_custom_buttons);
        // The custom buttons arrive asynchronously, so the test waits until all three are present.
        assertTrue(AppHost.runUntil(() -> buttons.getChildCount() == 3, 5000));

        // the task button opens the menu: supported options only, the punch-in tip for an unclaimed reward
        buttons.getChildAt(2).performClick();
        View menu = room.findViewById(R.id.container_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        RecyclerView options = room.findViewById(R.id.container_menu_options);
        // Two options are expected, with the punch-in tip shown for the unclaimed reward.
        assertTrue(AppHost.runUntil(() -> options.getAdapter().getItemCount() == 2 && room.findViewById(R.id.menu_task_tips).getVisibility() == View.VISIBLE, 5000));
        // Back closes the menu but must not finish the room.
        room.onBackPressed();
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(!room.isFinishing());
        buttons.getChildAt(2).performClick();
        // Gives the options list time to lay out, so a view holder exists for position 1.
        AppHost.run(100);
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing the option opens the task page and also closes the menu.
        assertEquals(TASK_PAGE, nextWebPage(room));
        assertEquals(View.GONE, menu.getVisibility());

        // the gift button opens the gift wall; back closes it
        buttons.getChildAt(1).performClick();
        // The gift box is found anywhere under the window's decor view.
        LiveGiftBox box = AppHost.find(room.getWindow().getDecorView(), LiveGiftBox.class, null);
        assertEquals(View.VISIBLE, box.getVisibility());
        room.onBackPressed();
        assertEquals(View.GONE, box.getVisibility());

        // the gift_id button sends its gift to the room, and again from the continue button while it shows
        List<String> anchorGot = new CopyOnWriteArrayList<>();
        WebSocket anchor = AppHost.listen(room.getLiveRoomServerIp() + "?uid=10001", anchorGot);
        // Forces a config refresh and waits for gift 103's data; the extra 500 ms lets the room
        // settle before the one-tap button is used.
        ConfigManager.instance().updateConfigInfo(true);
        assertTrue(AppHost.runUntil(() -> ConfigManager.instance().getGiftDataById(103) != null, 5000));
        AppHost.run(500);
        // Index 0 is the gift_id button; its send shows the continue button.
        buttons.getChildAt(0).performClick();
        View again = room.findViewById(R.id.live_gift_continue_btn);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        // Two relayed gift frames for id 103 are expected: one from the button and one from the
        // continue button.
        assertTrue(AppHost.runUntil(() -> anchorGot.stream().filter(m -> m.contains("\"p\":6") && m.contains("\"id\":103")).count() == 2, 5000));
        // After 5100 ms with no taps the continue button hides.
        AppHost.run(5100);
        assertEquals(View.GONE, again.getVisibility());
        anchor.cancel();
    }

    @Test
    public void chosenGiftIsSentFromTheBoxAndPaidForAndSpendingInTheRoomUnlocksItsAnchorsGift() throws Exception {
        LivePullActivity room = joinAsViewer();
        // Waits for the room's socket and for gift 101's data, so both the send and the gift
        // lookup below can succeed.
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected() && ConfigManager.instance().getGiftDataById(101) != null, 5000));
        List<String> anchorGot = new CopyOnWriteArrayList<>();
        WebSocket anchor = AppHost.listen(room.getLiveRoomServerIp() + "?uid=10001", anchorGot);
        AppHost.run(500);

        // the viewer's 50 coins: a Heart (10) chosen in the box and sent reaches the anchor
        room.showGiftWall();
        LiveGiftBox box = AppHost.find(room.getWindow().getDecorView(), LiveGiftBox.class, null);
        TextView balance = box.findViewById(R.id.tv_balance);
        assertTrue(AppHost.runUntil(() -> "50".equals(balance.getText().toString()), 5000));
        // Page tag 0 is the first page of the box; its first item is the gift at position 0.
        RecyclerView hot = box.getViewPager().findViewWithTag(0).findViewById(R.id.recycler_view);
        hot.getChildAt(0).performClick();
        box.findViewById(R.id.tv_send_count).performClick();
        assertTrue(AppHost.runUntil(() -> anchorGot.stream().anyMatch(m -> m.contains("\"p\":6") && m.contains("\"id\":101")), 5000));
        // four more cost price x count, the rest of the balance
        room.sendGift(ConfigManager.instance().getGiftDataById(101), 4);
        // the balance is asked once the server has taken the payment, i.e. relayed the gift
        assertTrue(AppHost.runUntil(() -> anchorGot.stream().filter(m -> m.contains("\"p\":6")).count() == 2, 5000));
        // The balance is requested explicitly after the second relay: 50 - 10 - 4 x 10 = 0.
        box.requestBalance();
        assertTrue(AppHost.runUntil(() -> "0".equals(balance.getText().toString()), 5000));
        // the one-tap gift is refused alike: not relayed, and the room shows why
        ViewGroup buttons = room.findViewById(R.id.ll_custom_buttons);
        // With a zero balance the one-tap gift is refused: the insufficient-balance text shows and
        // the relayed count stays at 2.
        buttons.getChildAt(0).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(room).contains("余额不足，请先充值"), 5000));
        assertEquals(2, anchorGot.stream().filter(m -> m.contains("\"p\":6")).count());
        anchor.cancel();

        // 50 coins spent in this anchor's room open its Rocket: back in the room it animates in the box
        LiveLauncher.toLive(room, room.mLive);
        LivePullActivity again = (LivePullActivity) AppHost.start(shadowOf(room).getNextStartedActivity());
        // Gift 102 counts as newly unlocked for anchor 10001 after the 50 coins spent in that
        // anchor's room.
        assertTrue(AppHost.runUntil(() -> ConfigManager.instance().isNewUnlockGift(10001, 102), 5000));
        again.showGiftWall();
        LiveGiftBox newBox = AppHost.find(again.getWindow().getDecorView(), LiveGiftBox.class, null);
        // 600 ms lets the new box lay out and start the unlock animation on item 1.
        AppHost.run(600);
        RecyclerView newHot = newBox.getViewPager().findViewWithTag(0).findViewById(R.id.recycler_view);
        assertTrue(((GiftItemView) newHot.getChildAt(1)).isUnLockAnimating());
        // another anchor's list keeps it locked
        User other = new User();
        other.originId = 10003;
        // Loading the config for anchor 10003 gives that anchor a non-empty locked list; gift
        // 102's shared data then reads locked, and it is not new for 10003.
        ConfigManager.instance().updateConfigInfo(true, other);
        assertTrue(AppHost.runUntil(() -> !AppPrefs.getLiveLockedGiftIdsBindAnchor(10003).isEmpty(), 5000));
        assertTrue(ConfigManager.instance().getGiftDataById(102).locked);
        assertFalse(ConfigManager.instance().isNewUnlockGift(10003, 102));
    }

    @Test
    public void freeGiftCountsDownIsTakenWhenReadyUpToTheDaysLimit() throws Exception {
        LivePullActivity room = joinAsViewer();
        // The guide state is turned off for account 10002, so no guide overlay covers the free
        // gift.
        GuideManager.setState(room, 10002, false);
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected(), 5000));
        FreeGiftView gift = room.findViewById(R.id.free_gift_view);
        // A "p":70-series frame with a 10-second duration and a count of 0 shows the free gift and
        // starts its countdown; after 3000 ms it reads "7s" (10 - 3).
        room.onMessageReceived("{\"u\":0,\"p\":71,\"m\":{\"icon\":\"https://static.liveapp.example/gift/101.png\",\"duration\":10,\"count\":0}}");
        assertEquals(View.VISIBLE, gift.getVisibility());
        AppHost.run(3000);
        assertEquals("7s", gift.mTextView.getText().toString());
        // A tap during the countdown claims nothing: the count text stays invisible.
        gift.performClick();
        AppHost.run(100);
        assertEquals(View.INVISIBLE, gift.mCountTextView.getVisibility());

        // A further 7500 ms puts the total at 10.5 s, past the 10 s duration, so the gift is
        // ready: it is enabled and shows the ready label.
        AppHost.run(7500);
        assertTrue(gift.isEnabled());
        assertEquals(room.getString(R.string.live_red_envelopes_single_fold), gift.mTextView.getText().toString());
        gift.performClick();
        // Claiming sets the count to 1 and disables the view until the next 10-second wait has
        // passed.
        assertTrue(AppHost.runUntil(() -> "1".equals(gift.mCountTextView.getText().toString()), 5000));
        assertTrue(!gift.isEnabled());
        AppHost.run(10_500);
        gift.performClick();
        assertTrue(AppHost.runUntil(() -> "2".equals(gift.mCountTextView.getText().toString()), 5000));
        AppHost.run(10_500);
        gift.performClick();
        // The test expects the third claim to hide the view entirely.
        assertTrue(AppHost.runUntil(() -> gift.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void aReadyFreeGiftEndsTheCountdownAndItsStrongGuideEndsOnATapOutside() throws Exception {
        LivePullActivity room = joinAsViewer();
        // The guide is on, but its get, choose and send steps are marked done, so only the ready
        // gift's strong guide can appear.
        GuideManager.setState(room, 10002, true);
        GuideManager.setGetGiftGuided(room, true);
        GuideManager.setChooseGiftGuided(room, true);
        GuideManager.setSendGiftGuided(room, true);
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected(), 5000));
        FreeGiftView gift = room.findViewById(R.id.free_gift_view);
        room.onMessageReceived("{\"u\":0,\"p\":71,\"m\":{\"icon\":\"\",\"duration\":10,\"count\":0}}");
        AppHost.run(1000);
        // A second frame with duration 0 makes the gift ready at once and ends the running
        // countdown.
        room.onMessageReceived("{\"u\":0,\"p\":71,\"m\":{\"icon\":\"\",\"duration\":0,\"count\":0}}");
        AppHost.run(1000);
        assertEquals(room.getString(R.string.live_red_envelopes_single_fold), gift.mTextView.getText().toString());
        GuideLayout guide = AppHost.find(room.getWindow().getDecorView(), GuideLayout.class, null);
        long now = SystemClock.uptimeMillis();
        // An up event at (1, 1), outside the gift, dismisses the guide: it is detached from its
        // parent and gift guiding ends.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(guide.getParent());
        assertFalse(GuideManager.getDefault(room).isGuidingGift());
    }

    @Test
    public void freeGiftClaimGuideTakesTheReadyGift() throws Exception {
        LivePullActivity room = joinAsViewer();
        // Only the guide state is set here, so the claim guide appears as soon as the gift is
        // ready.
        GuideManager.setState(room, 10002, true);
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected(), 5000));
        FreeGiftView gift = room.findViewById(R.id.free_gift_view);
        room.onMessageReceived("{\"u\":0,\"p\":71,\"m\":{\"icon\":\"\",\"duration\":0,\"count\":0}}");
        AppHost.run(100);
        GuideLayout guide = AppHost.find(room.getWindow().getDecorView(), GuideLayout.class, null);
        assertNotNull(guide);
        // The up event lands at the gift's centre in window coordinates, so the guide passes the
        // tap on as a claim, and the count reaches 1.
        int[] at = new int[2];
        gift.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + gift.getWidth() / 2f, at[1] + gift.getHeight() / 2f, 0);
        guide.dispatchTouchEvent(up);
        assertTrue(AppHost.runUntil(() -> "1".equals(gift.mCountTextView.getText().toString()), 5000));
        assertNull(guide.getParent());
    }

    @Test
    public void pkEffectsPlayInTurnWithTheirUsersMixedIn() throws Exception {
        LivePullActivity room = joinAsViewer();
        assertTrue(AppHost.runUntil(() -> room.mWebSocketPresenter.isConnected(), 5000));
        // the room's running animations would move the clock on with each frame they ask for: the
        // effects' turns are timed on the looper's clock alone
        ShadowChoreographer.setPaused(true);
        // the effect file as the local resources hold it: a vapc box naming the mixed-in sources
        byte[] json = ("{\"src\":[{\"srcTag\":\"[imgUser]\",\"srcType\":\"img\"},{\"srcTag\":\"[textAnchor]\",\"srcType\":\"txt\"},"
                + "{\"srcTag\":\"textUserLevelContent\",\"srcType\":\"txt\"},{\"srcTag\":\"[textFamily]\",\"srcType\":\"txt\"}]}").getBytes(StandardCharsets.UTF_8);
        // The file is written as a single box: a 4-byte big-endian length (ByteBuffer's default
        // order) that includes the 8 header bytes, the "vapc" type, then the JSON naming the four
        // mixed-in sources.
        File file = new File(ModelPathConfig.getVapPath("pk_win.mp4"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ByteBuffer.allocate(8 + json.length).putInt(8 + json.length).put("vapc".getBytes(StandardCharsets.US_ASCII)).put(json).array());

        PkVapAnimView view = room.findViewById(R.id.pk_vap_anim_view);
        // The row count is taken first, because effect messages must add no chat rows.
        int shown = room.mAdapter.getItemCount();
        room.onMessageReceived("{\"u\":10002,\"p\":134,\"n\":\"Second\",\"l\":5,\"b\":\"Stars\",\"anim_res\":\"pk_win.mp4\",\"gift_user\":{\"name\":\"Remix Tester\"}}");
        room.onMessageReceived("{\"u\":10003,\"p\":134,\"n\":\"Third\",\"l\":2,\"anim_res\":\"pk_win.mp4\",\"gift_user\":{\"name\":\"Other Anchor\"}}");
        assertEquals(shown, room.mAdapter.getItemCount());
        // After 100 ms the first effect is playing and the view is taken.
        AppHost.run(100);
        assertTrue(view.isRunning() && !view.isAvailable());
        List<Resource> mixed = view.getMixResources();
        // The user image source has no bitmap; the anchor text comes from gift_user's name, the
        // level text from "l" and "n", and the family text from "b".
        assertNull(mixed.get(0).getBitmap());
        assertEquals("Remix Tester", mixed.get(1).getText());
        assertEquals("LV.5 Second null", mixed.get(2).getText());
        assertEquals("Stars", mixed.get(3).getText());

        // Each effect takes about 300 ms here; the second one then plays with its own anchor's
        // name.
        AppHost.run(300);
        assertTrue(view.isRunning());
        assertEquals("Other Anchor", view.getMixResources().get(1).getText());
        // After another 300 ms the queue is empty and the view is free.
        AppHost.run(300);
        assertTrue(!view.isRunning() && view.isAvailable());
        // an effect whose file is missing fails and frees the view for the next one
        room.onMessageReceived("{\"u\":10003,\"p\":134,\"anim_res\":\"missing.mp4\"}");
        // The missing file's effect fails, and within 300 ms the view is available again.
        AppHost.run(300);
        assertTrue(view.isAvailable());
    }
}
