/*
 * Tests SizeNotifierHelper, which compares a view's visible window frame with its height and
 * passes an open flag and the hidden height to each registered SizeNotifierDelegate. The tests
 * also cover the ScreenUtils screen checks. With a real activity window, the helper follows global
 * layout events on the decor view; with a bare view, it works only from onLayout calls. mCalls
 * records every delegate call as open:height.
 */
package app.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.common.AppRuntime;

/** K1: keyboard open/height reaches the delegates. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSizeTest {

    private final List<String> mCalls = new ArrayList<>();
    /**
     * One lambda instance, so registering it twice tests that duplicates are not called twice.
     */
    private final SizeNotifierDelegate mDelegate = (open, height) -> mCalls.add(open + ":" + height);

    /** A view whose window shows only its top part, as when a keyboard covers the rest. */
    private static class CoveredView extends View {
        /**
         * Bottom edge of the visible frame; everything below it counts as covered.
         */
        int mVisibleHeight;

        CoveredView(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, getWidth(), mVisibleHeight);
        }
    }

    @Test
    public void activityWindowNotifiesEachChangeOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View content = new FrameLayout(activity);
        activity.setContentView(content);
        SizeNotifierHelper helper = new SizeNotifierHelper();
        helper.init(content);
        helper.addSizeNotifierDelegate(mDelegate);
        // Added twice, yet each change must reach the delegate once.
        helper.addSizeNotifierDelegate(mDelegate);

        View decor = activity.getWindow().getDecorView();
        // Two layout passes with no size change between them give a single call, so only changes
        // are reported.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, mCalls.size());
        assertTrue(mCalls.get(0), mCalls.get(0).startsWith("false:"));
        // With a notifier the layout measurement stays silent.
        helper.onLayout(true, 0, 0, 1, 1);
        assertEquals(1, mCalls.size());
    }

    @Test
    public void layoutMeasurementWithoutActivity() {
        CoveredView view = new CoveredView(AppRuntime.getInstance().getAppContext());
        SizeNotifierHelper helper = new SizeNotifierHelper();
        helper.init(view);
        helper.addSizeNotifierDelegate(mDelegate);
        // The view is laid out 2000 px high, so visible heights of 1900 and 1200 leave 100 and 800
        // px covered.
        view.layout(0, 0, 1080, 2000);

        view.mVisibleHeight = 1900;
        // 100 px hidden is reported as closed and 800 px as open, each with the hidden height.
        helper.onLayout(true, 0, 0, 1080, 2000);
        view.mVisibleHeight = 1200;
        helper.onLayout(true, 0, 0, 1080, 2000);
        helper.removeSizeNotifierDelegate(mDelegate);
        // After removal, this third pass reaches no delegate, so only two calls are recorded.
        helper.onLayout(true, 0, 0, 1080, 2000);
        assertEquals(2, mCalls.size());
        assertEquals("false:100", mCalls.get(0));
        assertEquals("true:800", mCalls.get(1));
    }

    /**
     * 360 by 780 dp at xxhdpi (3x) gives a screen of 1080 by 2340 px, tall enough to count as full
     * screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void tallScreenCountsAsFullScreen() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(ScreenUtils.isFullScreen(activity));
        // The aspect ratio is width over height: 1080 divided by the reported screen height.
        assertEquals(1080f / ScreenUtils.getScreenHeight(activity), ScreenUtils.getScreenAspectRatio(activity), 1e-6);
        assertFalse(ScreenUtils.isFullScreenMode(activity.getWindow()));
        // hideStatusBar switches the window into full-screen mode, which isFullScreenMode then
        // reads back as true.
        ScreenUtils.hideStatusBar(activity.getWindow());
        assertTrue(ScreenUtils.isFullScreenMode(activity.getWindow()));
    }
}
