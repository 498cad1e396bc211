/*
 * Drives IM messages through the debug adb broadcast into an open chat with contact 20002, then
 * checks what the chat's large-gift layout shows. setUp resets the gift resource sync and runs it
 * again for user 10001 at level 2. It sets the channel to dev, registers the receiver and only
 * then starts the chat, so the chat's processors are in place before any message arrives. tearDown
 * undoes these steps in reverse and puts the channel back to remix. inject delivers one message
 * completely before returning, and child finds a view of one class among the layout's direct
 * children.
 */
package qsbk.app.remix.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.AccountManager;
import app.common.AppInfo;
import app.common.AppRuntime;
import app.common.GiftResCache;
import app.debug.AdbImBroadcastReceiver;
import app.debug.AdbReceiverRegistrar;
import app.im.base.MessageProcessor;
import app.im.core.ChatSession;
import kotlin.coroutines.Continuation;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.im.model.IMBaseMessage;
import qsbk.app.live.widget.barrage.GiftVapAnimView;
import qsbk.app.live.widget.gift.IMGiftLargeAnimLayout;
import qsbk.app.message.IMKit;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.R;

/** G7 adb IM broadcast -> G6 processors of the open chat -> G4 large gift animation queue. */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    /**
     * Registers the adb receiver in setUp; tearDown must unregister it so the next test can
     * register its own.
     */
    private AdbReceiverRegistrar mRegistrar;
    /**
     * The gift_large_anim layout in the open chat; every playback assertion reads its direct
     * children.
     */
    private IMGiftLargeAnimLayout mAnimLayout;
    private ActivityController<ChatDetailActivity> mChat;

    @Before
    public void setUp() throws Exception {
        // Earlier tests may have left downloads or cached paths behind, so the sync starts over
        // first. loadConfigAndSync returns true only when gifts 101, 102 and 103 are all on disk,
        // which every animation here needs.
        GiftResSyncTest.resetSync();
        User me = new User();
        me.originId = 10001;
        // Level 2 is the starting value that upgradeMessageUpdatesTheUserLevel raises to 7.
        me.level = 2;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(me);
        assertTrue(GiftResSyncTest.loadConfigAndSync());

        // Must run before any inject; injectionOutsideDevModeIsIgnored switches back to remix to
        // show that messages are then dropped.
        AppInfo.setChannelIfNeed("dev");
        mRegistrar = new AdbReceiverRegistrar(RuntimeEnvironment.getApplication());
        mRegistrar.register();
        // Gift messages play only when they name this contact, 20002. setup() runs create through
        // resume, so the chat is fully started when setUp returns.
        mChat = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatDetailActivity.class).putExtra(ChatDetailActivity.EXTRA_CONTACT_ID, 20002L)).setup();
        mAnimLayout = mChat.get().findViewById(R.id.gift_large_anim);
    }

    @After
    public void tearDown() {
        // Null when setUp failed before the chat was built.
        if (mChat != null) {
            // its processors leave the process-wide IM client
            mChat.pause().stop().destroy();
        }
        if (mRegistrar != null) {
            mRegistrar.unregister();
        }
        // Restores the channel that injectionOutsideDevModeIsIgnored and later tests expect.
        AppInfo.setChannelIfNeed("remix");
    }

    /**
     * idle() runs the broadcast and everything it posted to the main looper, so the caller can
     * assert on the result straight away. Work delayed into the future is not run.
     */
    private static void inject(String json) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AdbImBroadcastReceiver.ADB_ACTION).putExtra("msg", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the contact in both from and contactId, and the gift id in both id and giftId. For
     * example, gift(20002, 103, 2) sends gift 103 from the open chat with state 2; a state of 1
     * plays nothing, as a later test shows.
     */
    private static String gift(long contactId, long giftId, int state) {
        return "{\"type\":1,\"from\":" + contactId + ",\"contactId\":" + contactId + ",\"state\":" + state
                + ",\"gift\":{\"gift\":{\"id\":" + giftId + ",\"giftId\":" + giftId + "}}}";
    }

    /**
     * Looks only at direct children and returns the first match, or null when there is none.
     */
    private <T extends View> T child(Class<T> clazz) {
        for (int i = 0; i < mAnimLayout.getChildCount(); i++) {
            if (clazz.isInstance(mAnimLayout.getChildAt(i))) {
                return clazz.cast(mAnimLayout.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void injectedGiftMessagesPlayAlphaVideoThenFramesInTurn() throws Exception {
        // The sync fetched an alpha video for 102 and frames for 103. Both are queued, and the
        // video is shown first.
        inject(gift(20002, 102, 0));
        inject(gift(20002, 103, 2));
        // the frames wait while the alpha video plays
        GiftVapAnimView video = child(GiftVapAnimView.class);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertNull(child(FrameAnimationView.class));
        // short frames can come and go within one step, so their view is caught as it is added
        boolean[] framesSeen = {false};
        // A frames view counts only if it is added after the video has gone, which proves that the
        // two play in turn.
        mAnimLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                framesSeen[0] |= child instanceof FrameAnimationView && video.getVisibility() == View.GONE;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Each round advances both real time and looper time by 10 ms, for about 10 s of each at
        // most. The loop stops once frames were seen and have since been removed.
        for (int i = 0; i < 1000 && !(framesSeen[0] && child(FrameAnimationView.class) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(framesSeen[0]);
        assertNull(child(FrameAnimationView.class));
        // The layout itself stays visible after its queue has drained.
        assertEquals(View.VISIBLE, mAnimLayout.getVisibility());
    }

    @Test
    public void framesPlayToTheEndWithOneStart() {
        // Plays gift 103's cached frames directly, outside the queue.
        FrameAnimationView view = new FrameAnimationView(mChat.get());
        int[] startsEnds = new int[2];
        view.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {
                startsEnds[0]++;
            }

            @Override
            public void onEnd() {
                startsEnds[1]++;
            }
        });
        view.setFramesInSdCard(GiftResCache.instance().getGiftResPath("giftId_", 103));
        view.play();
        // Waits up to 5 s for onEnd. At that point the start count must be exactly 1, so the view
        // never restarted part-way through.
        assertTrue(AppHost.runUntil(() -> startsEnds[1] > 0, 5_000));
        assertEquals(1, startsEnds[0]);
        view.release();
    }

    @Test
    public void otherContactsReadMessagesAndUnknownGiftsPlayNothing() {
        // Three cases add no view: 30003 is not the open contact, state 1 is sent to the right
        // contact, and gift 999 is not in the synced config.
        inject(gift(30003, 103, 0));
        inject(gift(20002, 103, 1));
        inject(gift(20002, 999, 0));
        assertNull(child(FrameAnimationView.class));
        assertNull(child(GiftVapAnimView.class));
    }

    @Test
    public void upgradeMessageUpdatesTheUserLevel() {
        // A type 2 message carries data.level. Both the runtime's user info provider and
        // AccountManager's user must move from 2 to 7.
        inject("{\"type\":2,\"from\":1,\"data\":{\"level\":7}}");
        assertEquals(7, AppRuntime.getInstance().getUserInfoProvider().getLevel());
        assertEquals(7, AccountManager.getInstance().getUser().level);
    }

    @Test
    public void aThrowingProcessorIsLoggedAndTheNextMessageStillArrives() {
        // Throws inside preProcessMessage for every message. The message below goes to 30003, so
        // nothing else would play for it anyway.
        MessageProcessor failing = new MessageProcessor() {
            @Override
            public Object preProcessMessage(ChatSession session, IMBaseMessage message, Continuation<? super IMBaseMessage> c) {
                throw new IllegalStateException("broken processor");
            }
        };
        IMKit.client().addReceiveProcessor(failing);
        inject(gift(30003, 103, 0));
        // The first log entry under the IMClient tag carries the thrown exception, and no toast is
        // shown.
        assertEquals("broken processor", ShadowLog.getLogsForTag("IMClient").get(0).throwable.getMessage());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The next message is still processed, so one failing processor does not stop the client.
        inject("{\"type\":2,\"from\":1,\"data\":{\"level\":7}}");
        assertEquals(7, AccountManager.getInstance().getUser().level);
        // Removed so the failing processor does not stay on the shared client for later tests.
        IMKit.client().removeReceiveProcessor(failing);
    }

    @Test
    public void injectionOutsideDevModeIsIgnored() {
        AppInfo.setChannelIfNeed("remix");
        inject(gift(20002, 103, 0));
        assertNull(child(FrameAnimationView.class));
    }
}
