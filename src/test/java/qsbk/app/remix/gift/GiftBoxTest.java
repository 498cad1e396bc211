/*
 * Opens the chat with contact 20002 as signed-in user 10001, taps its gift button and checks the
 * IM gift box against the account and the gift config that setUp synced. openBox keeps the
 * activity controller so that tearDown can destroy it. item finds a gift cell by gift id among the
 * list's laid-out children and fails the test if it is absent. The unlock test seeds the
 * locked-gift preference before a config load. The last test builds a LiveGiftBox by hand inside
 * the chat activity to read its category pages.
 */
package qsbk.app.remix.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPrefs;
import app.common.ConfigManager;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.widget.ExpProgressView;
import qsbk.app.live.widget.gift.GiftItemView;
import qsbk.app.live.widget.gift.IMGiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.remix.R;

/** G2: the chat's IM gift box (balance, level, selection, unlock animation) and the live box's category pages. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxTest {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private ActivityController<ChatDetailActivity> mChat;

    @Before
    public void setUp() throws Exception {
        GiftResSyncTest.resetSync();
        // the first seeded user (phone 13800000001)
        mServer.signInAs(10001);
        // The sync runs after sign-in, so the config it loads belongs to user 10001.
        assertTrue(GiftResSyncTest.loadConfigAndSync());
    }

    @After
    public void tearDown() {
        if (mChat != null) {
            mChat.pause().stop().destroy();
        }
    }

    /**
     * Only children that are currently laid out are searched. This relies on every gift being on
     * screen, which the three-child check in the first test confirms.
     */
    private static GiftItemView item(RecyclerView list, long giftId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            GiftItemView view = (GiftItemView) list.getChildAt(i);
            if (view.getItemData().getId() == giftId) {
                return view;
            }
        }
        throw new AssertionError("no gift " + giftId);
    }

    /**
     * setup() resumes the chat, and the click on chat_gift shows the box that gift_box returns.
     */
    private IMGiftBox openBox() throws Exception {
        mChat = Robolectric.buildActivity(ChatDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatDetailActivity.class).putExtra(ChatDetailActivity.EXTRA_CONTACT_ID, 20002L)).setup();
        Activity chat = mChat.get();
        chat.findViewById(R.id.chat_gift).performClick();
        return chat.findViewById(R.id.gift_box);
    }

    @Test
    public void chatGiftBoxShowsBalanceLevelAndPreviewsTheSelectedGift() throws Exception {
        IMGiftBox box = openBox();
        assertEquals(View.VISIBLE, box.getVisibility());
        TextView balance = box.findViewById(R.id.tv_balance);
        TextView level = box.findViewById(R.id.tv_user_lv);
        ExpProgressView exp = box.findViewById(R.id.exp_user_exp);
        TextView exprAdd = box.findViewById(R.id.tv_exp);
        TextView sendCount = box.findViewById(R.id.tv_send_count);
        // The balance request is answered asynchronously, so the test waits up to 15 s for balance
        // 2000 and level LV.3.
        box.requestBalance();
        assertTrue(AppHost.runUntil(() -> "2000".equals(balance.getText().toString()) && "LV.3".equals(level.getText().toString()), 15_000));
        // Progress 40 of a maximum of 100 gives the remaining 100 - 40 = 60 in the level text.
        assertEquals(100, exp.getMax());
        assertEquals(40, exp.getProgress());
        assertEquals("距升级还差60经验", ((TextView) box.findViewById(R.id.tv_level_progress)).getText().toString());
        // a paying user sees the send label, not the first-recharge entry
        assertEquals(View.VISIBLE, box.findViewById(R.id.tv_send_gift).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.live_first_recharge).getVisibility());

        RecyclerView list = box.findViewById(R.id.recycler_view);
        assertEquals(3, list.getChildCount());
        // The count is set to 10 first, to show that selecting 101 resets it to 1. The preview
        // then shows +10, and secondary progress 50 is the current 40 plus that 10.
        sendCount.setText("10");
        item(list, 101).performClick();
        assertEquals("+10", exprAdd.getText().toString());
        assertEquals(50, exp.getSecondaryProgress());
        assertEquals("1", sendCount.getText().toString());
        assertEquals(View.VISIBLE, sendCount.getVisibility());
        // a gift that can't be sent in bulk hides the count; deselecting clears the preview
        item(list, 102).performClick();
        assertEquals(View.GONE, sendCount.getVisibility());
        assertEquals("+500", exprAdd.getText().toString());
        // Tapping the selected 102 again deselects it: the preview text empties and secondary
        // progress falls back to the current 40.
        item(list, 102).performClick();
        assertEquals("", exprAdd.getText().toString());
        assertEquals(40, exp.getSecondaryProgress());

        // The id is passed as a string. 200 ms of looper time lets the selection reach the list
        // before it is read.
        box.selectGift("103");
        AppHost.run(200);
        assertTrue(item(list, 103).getItemData().selected);
        assertEquals(103, box.getCurrentGift().getId());

        // sent in the chat, the gift plays there as a received one does
        box.findViewById(R.id.tv_send_gift).performClick();
        // The sent gift's frames view is already in the chat's large-gift layout when the click
        // returns.
        assertNotNull(AppHost.find(mChat.get().findViewById(R.id.gift_large_anim), FrameAnimationView.class, null));
    }

    @Test
    public void giftsLockedInTheLastConfigAndOpenInThisOneAnimateUntilTheNextLoad() throws Exception {
        // the last config locked 101 and 103; this one (loaded below) opens them and locks 102
        AppPrefs.setLiveLockedGiftIdsCommon("[101,103]");
        // The wait ends once the preference reads [102], which shows that this load stored its own
        // locked list in place of [101,103].
        ConfigManager.instance().updateConfigInfo(true);
        assertTrue(AppHost.runUntil(() -> "[102]".equals(AppPrefs.getLiveLockedGiftIdsCommon()), 5000));
        IMGiftBox box = openBox();
        // 600 ms lets the unlock animations start.
        AppHost.run(600);
        RecyclerView list = box.findViewById(R.id.recycler_view);
        // 101 and 103 were locked in the stored list and are open now, so they animate; 102 has
        // just become locked, so it does not.
        assertTrue(item(list, 101).isUnLockAnimating());
        assertTrue(item(list, 103).isUnLockAnimating());
        assertFalse(item(list, 102).isUnLockAnimating());
        // Hiding the box stops the animations at once.
        box.hide();
        assertFalse(item(list, 101).isUnLockAnimating());

        // the next load recorded 102 only: nothing is new
        ConfigManager.instance().updateConfigInfo(true);
        AppHost.run(1000);
        assertFalse(ConfigManager.instance().isNewUnlockGift(-1, 101));
    }

    @Test
    public void liveGiftBoxHasOnePagePerCategory() throws Exception {
        // No contact extra is passed; the activity only hosts the box built below.
        mChat = Robolectric.buildActivity(ChatDetailActivity.class).setup();
        Activity host = mChat.get();
        LiveGiftBox box = new LiveGiftBox(host);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        host.addContentView(box, new android.view.ViewGroup.LayoutParams(-1, -2));
        AppHost.run(100);
        ViewPager pager = box.getViewPager();
        // One page per category: Hot and Lucky. Page 0, found by its tag, lists two gifts, and its
        // DotView has a single child.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Hot", pager.getAdapter().getPageTitle(0));
        assertEquals("Lucky", pager.getAdapter().getPageTitle(1));
        View page = pager.findViewWithTag(0);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, ((DotView) page.findViewById(R.id.dot_view)).getChildCount());
    }
}
