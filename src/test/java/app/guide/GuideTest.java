/*
 * Covers GuideManager, which keeps guide completion flags per user id, and a NewbieGuide page
 * shown over an activity's decor view with a highlight cut around a button. The first test draws
 * the decor into a bitmap to compare pixels inside and outside the highlight, then dispatches taps
 * to check that only a tap on the highlight closes the page, records the step and passes the click
 * on. The second walks the gift guide round counter and switches users to show that each keeps its
 * own flags. Native graphics mode makes the drawing produce real pixels.
 */
package app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.common.ScreenUtils;

/** N1: per-user guide state, and a guide page shown over a screen the way the live list shows its entry guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

    @Before
    public void setUp() {
        // GuideManager is a singleton, so clearing its instance makes each test start without the
        // previous test's state.
        ReflectionHelpers.setStaticField(GuideManager.class, "INSTANCE", null);
    }

    @Test
    public void liveEntryGuideHighlightsTheEntryAndRecordsTheStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        Button entry = new Button(activity);
        // The margins set below place the entry 300 px down, leaving room above it for a tap that
        // misses it.
        root.addView(entry, new FrameLayout.LayoutParams(200, 100));
        ((FrameLayout.LayoutParams) entry.getLayoutParams()).setMargins(50, 300, 0, 0);
        activity.setContentView(root);
        boolean[] entered = new boolean[1];
        entry.setOnClickListener(v -> entered[0] = true);

        // a new user: the guides are pending
        GuideManager.setState(activity, 501, true);
        // User 501 is now the current user, and its live guide must read as not done before the
        // page is shown.
        assertFalse(GuideManager.isLiveGuided(activity));

        int radius = ScreenUtils.dp2Px(10);
        int padding = ScreenUtils.dp2Px(2);
        Controller[] controller = new Controller[1];
        // The click listener records the step, removes the guide and then forwards the click to
        // the entry, so the user's tap still reaches it.
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener((canvas, rectF) -> GuideHelper.drawHighlight(canvas, rectF, radius, padding))
                .setOnClickListener(v -> {
                    GuideManager.setLiveGuided(activity);
                    controller[0].remove();
                    entry.performClick();
                })
                .isFetchLocationEveryTime(true)
                .build();
        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(entry, HighLight.Shape.ROUND_RECTANGLE, radius, options)
                .setEverywhereCancelable(false);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // alwaysShow(true) shows the page even if the "guide_live" label has been shown before.
        controller[0] = NewbieGuide.with(activity).setLabel("guide_live").alwaysShow(true)
                .anchor(decor).addGuidePage(page).show();
        View guide = controller[0].getCurrentPageView();
        assertNotNull(guide);
        // Idling the main looper lets layout and the page's first draw finish before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        int[] at = new int[2];
        entry.getLocationInWindow(at);
        // Trace: 150 px above the entry's top lies outside the highlight and should be dimmed,
        // while 100 px in and 5 px below the top lies inside it and should differ from the dimmed
        // pixel.
        int outside = shot.getPixel(at[0] + 100, at[1] - 150);
        // the page dims the screen but leaves the entry uncovered
        assertNotEquals(Color.WHITE, outside);
        assertNotEquals(outside, shot.getPixel(at[0] + 100, at[1] + 5));

        // a tap beside the entry does nothing on a page that is not cancelable everywhere
        tap(guide, at[0] + 100, at[1] - 150);
        assertNotNull(controller[0].getCurrentPageView());
        // A tap 50 px into the entry hits the highlight and runs the listener above, which closes
        // the page and detaches its view.
        tap(guide, at[0] + 100, at[1] + 50);
        assertNull(controller[0].getCurrentPageView());
        assertNull(guide.getParent());
        assertTrue(entered[0]);
        assertTrue(GuideManager.isLiveGuided(activity));
        // Only the live step was recorded, and the ovo guide is still pending.
        assertFalse(GuideManager.isOvoGuided(activity));
    }

    @Test
    public void stateIsKeptPerUserAndWeakGiftGuidesCountRounds() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        GuideManager.setState(context, 601, true);
        GuideManager.setOvoGuided(context);
        // Trace of the weak gift rounds: 2 at first, still 2 after one send, 3 after two sends,
        // and 4 after three, at which point the send guide counts as done. The strong variant is
        // kept apart and stays at 1.
        assertEquals(2, GuideManager.getGiftGuideRound(context, false));
        GuideManager.setSendGiftGuided(context, false);
        assertEquals(2, GuideManager.getGiftGuideRound(context, false));
        GuideManager.setSendGiftGuided(context, false);
        assertEquals(3, GuideManager.getGiftGuideRound(context, false));
        GuideManager.setSendGiftGuided(context, false);
        assertEquals(4, GuideManager.getGiftGuideRound(context, false));
        assertTrue(GuideManager.isSendGiftGuided(context, false));
        assertEquals(1, GuideManager.getGiftGuideRound(context, true));

        // a user with nothing stored has seen every guide
        GuideManager.setState(context, 602);
        // The two-argument setState only switches the current user without marking it new, so 602
        // reads as fully guided.
        assertTrue(GuideManager.isLiveGuided(context));
        assertTrue(GuideManager.isGiftGuided(context, true));

        // Switching back to 601 restores its own flags: ovo and quick chat done, live and weak
        // gift pending.
        GuideManager.setState(context, 601);
        assertTrue(GuideManager.isOvoGuided(context));
        assertTrue(GuideManager.isQuickChatGuided(context));
        assertFalse(GuideManager.isLiveGuided(context));
        assertFalse(GuideManager.isGiftGuided(context, false));
    }

    /**
     * Sends only an ACTION_UP at the given point, which the guide view's click handling reacts to.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }
}
