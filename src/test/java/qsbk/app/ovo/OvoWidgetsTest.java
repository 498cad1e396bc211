/*
 * Exercises three pieces of the call UI under Robolectric against the stub server: the report
 * dialog, the voice label with its ripple animation, and the OvoUiConfig values. Each test hosts
 * its views in a freshly set-up OvoUserActivity. Time moves only through AppHost.run and runUntil,
 * which let background HTTP answer in real time and then step the main looper's clock, so checks
 * on dialog closing and playback length depend on that stepping.
 */
package qsbk.app.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

import app.common.AppPrefs;
import app.ovo.OvoUiConfig;
import model.VoiceData;
import qsbk.app.ovo.voice.PlayAnimListener;
import qsbk.app.ovo.voice.VoiceLabelPlayView;
import qsbk.app.remix.AppHost;
import stubserver.OvoArea;

/** O3 report dialog, O4 voice label, O5 A/B UI config. */
@RunWith(RobolectricTestRunner.class)
public class OvoWidgetsTest {

    /**
     * Starts the stub server before each test with the app's domains pointed at it and no one
     * signed in, and stops it after; the cancel test counts on the report list holding only its
     * own report.
     */
    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    private Activity mActivity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs and added views
        // attach to a live window.
        mActivity = Robolectric.buildActivity(OvoUserActivity.class).setup().get();
    }

    /**
     * Shows a dialog for the round and user and taps one button at once; the caller does its own
     * waiting for any network result.
     */
    private OvoReportDialog report(long roundId, int button, qsbk.app.core.model.User user) {
        OvoReportDialog dialog = new OvoReportDialog(mActivity, roundId, user);
        dialog.show();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void reportSendsTheTappedReasonAboutTheUserAndToasts() {
        // Worked case: round 777 and a user whose first value is 10003 must be stored as round_id
        // "777", to_id "10003" and to_source "1", with the third reason's text as comment.
        OvoReportDialog dialog = report(777, R.id.btn_report_3, OvoCallTest.user(10003, 20003));
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // The dialog closes some time after the tap, so this polls every 50 ms for up to 5 s
        // instead of checking once.
        assertTrue(AppHost.runUntil(() -> !dialog.isShowing(), 5000, 50));
        Map<String, String> kept = mServer.get().area(OvoArea.class).reports().get(0);
        assertEquals("777", kept.get("round_id"));
        assertEquals("10003", kept.get("to_id"));
        assertEquals("1", kept.get("to_source"));
        assertEquals(mActivity.getString(R.string.ovo_report_reason_3), kept.get("comment"));
        assertEquals(mActivity.getString(R.string.share_report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportWithoutUserSendsNoTargetAndCancelSendsNothing() {
        // Cancel closes the dialog with no waiting; the size check below shows it sent nothing,
        // since only the later report is stored.
        OvoReportDialog cancelled = report(5, R.id.btn_cancel, null);
        assertFalse(cancelled.isShowing());
        OvoReportDialog dialog = report(6, R.id.btn_report_1, null);
        assertTrue(AppHost.runUntil(() -> !dialog.isShowing(), 5000, 50));
        assertEquals(1, mServer.get().area(OvoArea.class).reports().size());
        Map<String, String> kept = mServer.get().area(OvoArea.class).reports().get(0);
        assertEquals("6", kept.get("round_id"));
        // With a null user, no to_id or to_source is stored for the report.
        assertNull(kept.get("to_id"));
        assertNull(kept.get("to_source"));
    }

    /**
     * The view is added to the content view before binding so it is attached; run(0) then runs
     * tasks bindVoice posted, without moving the clock.
     */
    private VoiceLabelPlayView label(VoiceData data, boolean ovoPage) {
        VoiceLabelPlayView view = new VoiceLabelPlayView(mActivity);
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(view);
        view.bindVoice(data, ovoPage);
        AppHost.run(0);
        return view;
    }

    @Test
    public void ovoVoiceLabelPlaysOnTapThenShowsCompletedAfterItsLength() {
        // 75 seconds shows as 1'15", one minute and fifteen seconds; the ripple starts hidden.
        VoiceLabelPlayView view = label(new VoiceData("/voice/1.aac", 75, 0), true);
        assertEquals("1'15\"", ((TextView) view.findViewById(R.id.tv_voice_duration)).getText().toString());
        View ripple = view.findViewById(R.id.iv_voice_ripple);
        assertEquals(View.GONE, ripple.getVisibility());

        // The first tap starts playing and shows the ripple.
        view.performClick();
        assertTrue(view.isPlaying());
        assertEquals(View.VISIBLE, ripple.getVisibility());
        // Running the clock for the full 75 s ends playback, while the ripple stays visible.
        AppHost.run(75_000);
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, ripple.getVisibility());

        // A tap during playback stops it and hides the ripple, unlike playback that ran to its
        // end.
        view.performClick();
        assertTrue(view.isPlaying());
        view.performClick();
        assertFalse(view.isPlaying());
        assertEquals(View.GONE, ripple.getVisibility());
    }

    @Test
    public void rippleAnimationLoopsOnlyWhileItsVoicePlays() {
        VoiceLabelPlayView view = label(new VoiceData("/voice/4.aac", 30, 0), true);
        // A drawable built with a null backend lets the test see only whether the listener starts
        // it.
        AnimatedDrawable2 idle = new AnimatedDrawable2(null);
        // While the label is not playing, the listener leaves the animation stopped.
        new PlayAnimListener(view, "res://raw/1").onFinalImageSet("id", null, idle);
        assertFalse(idle.isRunning());

        view.performClick();
        // After the tap, the same listener starts the drawable and selects the view, and the
        // drawable's backend must loop without end.
        AnimatedDrawable2 playing = new AnimatedDrawable2(null);
        new PlayAnimListener(view, "res://raw/1").onFinalImageSet("id", null, playing);
        assertTrue(playing.isRunning());
        assertTrue(view.isSelected());
        assertEquals(AnimationBackend.LOOP_COUNT_INFINITE, playing.getAnimationBackend().getLoopCount());
    }

    @Test
    public void userPageVoiceAutoPlaysOncePerScreen() {
        // On a user page (ovoPage false), binding alone does not play; playback starts on its own
        // about a second later.
        VoiceLabelPlayView first = label(new VoiceData("/voice/2.aac", 5, 0), false);
        assertFalse(first.isPlaying());
        AppHost.run(1000);
        assertTrue(first.isPlaying());
        AppHost.run(5000);
        // This second label is bound after the first one finished, yet it stays silent: auto-play
        // happens once per screen, not once per label.
        VoiceLabelPlayView second = label(new VoiceData("/voice/3.aac", 5, 1), false);
        AppHost.run(1000);
        assertFalse(second.isPlaying());
    }

    @Test
    public void uiConfigUsesControlChoicesAndTheStoredGuideType() {
        // With no stored choice, each getter returns its default text or resource.
        assertEquals("通话", OvoUiConfig.getOvoCallBtnTextConfig());
        assertEquals("搭讪", OvoUiConfig.getOvoAccostText());
        assertEquals(R.raw.ic_ovo_list_item_accost_to_im, OvoUiConfig.getOvoAccostAnimResId());
        assertEquals(R.drawable.ic_ovo_list_item_start_accost, OvoUiConfig.getOvoAccostDrawableResId());
        assertTrue(OvoUiConfig.getGuideDateConfig());
        // Guide type B turns the date guide off, and A turns it back on, matching the default
        // answer.
        AppPrefs.INSTANCE.setOvoGuideType("B");
        assertFalse(OvoUiConfig.getGuideDateConfig());
        AppPrefs.INSTANCE.setOvoGuideType("A");
        assertTrue(OvoUiConfig.getGuideDateConfig());
    }
}
