/*
 * Exercises the beauty and sticker panels of LivePushActivity, the face stickers that room
 * messages apply, and LocalResourceProcessor. It runs under Robolectric with the AppHost.Server
 * rule serving sticker lists and zip bundles. The render presenter's private mEffectNodes list,
 * read by reflection, records what was handed to the renderer, and assertions compare it as
 * "type:path" strings. Downloads and sticker timers run asynchronously. Tests advance the main
 * looper with idleFor for timed steps and poll with AppHost.runUntil for network work. face builds
 * type 114 messages through Gson, and stickerPath and facePath give the unzip locations the
 * assertions expect.
 */
package qsbk.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import app.AccountManager;
import app.common.AppPrefs;
import app.common.CachePaths;
import app.remix.LocalResourceProcessor;
import app.remix.StickerManager;
import effect.EffectParam;
import effect.ModelPathConfig;
import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.remix.AppHost;
import qsbk.app.stream.bytedance.fragment.EffectFragment;
import qsbk.app.stream.bytedance.fragment.TabStickerFragment;
import qsbk.app.stream.model.LiveGiftMessage;

/** L8: the beauty and sticker panels of the push screen and its face stickers; L9: the local effect resources. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectPanelsTest {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Before
    public void setUp() {
        // The host installs no content provider of the manifest by itself and reports no free space.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Registers 100000 total, free and available blocks on "/", so any free-space check in the
        // download path finds room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        User user = new User();
        user.originId = 10001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
    }

    private static LivePushActivity open() {
        // setup() runs create through resume; run(0) then drains the work that startup posted.
        LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class).setup().get();
        AppHost.run(0);
        return activity;
    }

    /** What the render presenter has queued for the renderer, as "type:path". */
    private static List<String> effects(LivePushActivity activity) {
        // A null field means nothing has been queued yet, which yields an empty list.
        List<EffectParam> nodes = ReflectionHelpers.getField(activity.mRenderPresenter, "mEffectNodes");
        List<String> effects = new ArrayList<>();
        if (nodes != null) {
            for (EffectParam param : nodes) {
                // Type 5 carries a list of composer nodes, joined by commas; every other type has
                // a single resource path, so a sticker reads "6:<path>".
                effects.add(param.getEffectType() + ":" + (param.getEffectType() == 5 ? String.join(",", param.getComposerNodes()) : param.getResourcePath()));
            }
        }
        return effects;
    }

    /** The panel row (its clickable parent) showing the text. */
    private static View row(LivePushActivity activity, String text) {
        View found = AppHost.find(activity.findViewById(R.id.board_container), TextView.class, text);
        // Returns the parent because the row, not its text view, takes the click; returns null
        // while the text is not shown, so runUntil can poll on it.
        return found == null ? null : (View) found.getParent();
    }

    private static String stickerPath(long id, String name) {
        // Panel stickers unzip under sticker/<id>/<name> below the beauty bundle path, while gift
        // stickers go directly under <id>/<name>.
        return CachePaths.getBeautyBundlePath() + "sticker/" + id + "/" + name;
    }

    private static void screenshot(LivePushActivity activity, String name) throws Exception {
        // A fixed 480 x 800 measure and layout makes the drawing independent of the host display.
        // The PNG goes under target/screens and nothing is asserted on it.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void panelsOpenFromStartFormBehindTheLicenceDialog() throws Exception {
        LivePushActivity activity = open();
        // No licence file: the renderer stays off and the code's own dialog says so.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.visibleTexts(activity).contains("美颜高级功能暂时无法使用"));
        // No licence file means the presenter never initialises, yet the panels below still open.
        assertFalse(activity.mRenderPresenter.isInited());
        assertFalse(new File(ModelPathConfig.getLicensePath(activity)).exists());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.ll_start_beauty).performClick();
        AppHost.run(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_container).getVisibility());
        assertTrue(activity.mRenderPresenter.getShowingFeatureFragment() instanceof EffectFragment);
        assertTrue(AppHost.visibleTexts(activity).contains("美白"));
        screenshot(activity, "live-push-beauty-panel");

        // The sticker panel takes the beauty panel's place and lists the server's stickers.
        activity.findViewById(R.id.ll_start_sticker).performClick();
        // The sticker list comes from the server, so the test polls up to 8 s for the row instead
        // of draining once.
        assertTrue(AppHost.runUntil(() -> row(activity, "猫耳") != null, 8000));
        assertTrue(activity.mRenderPresenter.getShowingFeatureFragment() instanceof TabStickerFragment);
        assertFalse(AppHost.visibleTexts(activity).contains("美白"));
        screenshot(activity, "live-push-sticker-panel");

        // Back closes the panel before anything else.
        activity.onBackPressed();
        AppHost.run(0);
        assertFalse(activity.mRenderPresenter.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.board_container).getVisibility());
        // The activity stays open because the panel took the back press.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stickerChoicePersistsAndBeautyClosesIt() throws Exception {
        LivePushActivity activity = open();
        activity.findViewById(R.id.ll_start_sticker).performClick();
        assertTrue(AppHost.runUntil(() -> row(activity, "猫耳") != null, 8000));

        // The first tap downloads and unzips the sticker, the next one chooses it.
        String path = stickerPath(101, "cat_ears");
        row(activity, "猫耳").performClick();
        // The row's parent is the list item that holds the progress bar and download icon.
        View item = (View) row(activity, "猫耳").getParent();
        // The progress bar shows immediately on the tap, before the download has finished.
        assertEquals(View.VISIBLE, item.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(AppHost.runUntil(() -> new File(path, "content.json").exists() && item.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 8000));
        assertEquals(View.GONE, item.findViewById(R.id.ic_download).getVisibility());
        // Downloading alone applies nothing; only the second tap chooses the sticker.
        assertTrue(effects(activity).isEmpty());
        row(activity, "猫耳").performClick();
        assertEquals(path, AppPrefs.INSTANCE.getLiveSticker());
        assertTrue(activity.findViewById(R.id.ll_start_sticker).isSelected());
        assertEquals(List.of("6:" + path), effects(activity));

        // Opened again, the panel marks the saved sticker a second later.
        activity.onBackPressed();
        activity.findViewById(R.id.ll_start_sticker).performClick();
        // The saved sticker is marked after a delay, so the looper is advanced one second before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(row(activity, "猫耳").isSelected());

        // A beauty node takes over: the sticker is cleared and the composer nodes are queued.
        activity.findViewById(R.id.ll_start_beauty).performClick();
        AppHost.run(0);
        row(activity, "美白").performClick();
        assertFalse(activity.findViewById(R.id.ll_start_sticker).isSelected());
        String beauty = ModelPathConfig.getComposePath() + "beauty";
        // In order: the sticker is set, "6:null" clears it, then the beauty compose path is queued
        // as type 5 composer nodes and as type 3.
        assertEquals(List.of("6:" + path, "6:null", "5:" + beauty, "3:" + beauty), effects(activity));
        activity.findViewById(R.id.ll_start_sticker).performClick();
        AppHost.run(0);
        assertFalse(row(activity, "猫耳").isSelected());
        // The selection has moved to the row labelled "无".
        assertTrue(row(activity, "无").isSelected());
    }

    @Test
    public void twoStickerDownloadsAtOnceBothFinish() {
        LivePushActivity activity = open();
        activity.findViewById(R.id.ll_start_sticker).performClick();
        assertTrue(AppHost.runUntil(() -> row(activity, "眼镜") != null, 8000));
        row(activity, "猫耳").performClick();
        row(activity, "眼镜").performClick();
        View first = (View) row(activity, "猫耳").getParent();
        // Both bundles must unzip and the first row's progress bar must hide, which shows the
        // second download neither cancelled nor stalled the first.
        assertTrue(AppHost.runUntil(() -> new File(stickerPath(101, "cat_ears"), "content.json").exists()
                && new File(stickerPath(102, "glasses"), "content.json").exists()
                && first.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 8000));
    }

    private LiveFacePictureMessage face(long id, String name, long time, boolean punish) {
        // The default bundle URL is the server rule's /effect/bundle/<id>.zip.
        return face(id, name, time, punish, mServer.get().url() + "/effect/bundle/" + id + ".zip");
    }

    private static LiveFacePictureMessage face(long id, String name, long time, boolean punish, String url) {
        // time is in milliseconds, as the 500 + 1500 ms wait in the ordering test shows; md5 is
        // simply set to the name.
        String json = "{\"p\":114,\"m\":{\"stick_id\":" + id + ",\"name\":\"" + name + "\",\"time\":" + time
                + ",\"pk_punish\":" + punish + ",\"md5\":\"" + name + "\",\"download_url\":\"" + url + "\"}}";
        return new Gson().fromJson(json, LiveFacePictureMessage.class);
    }

    private static String facePath(long id, String name) {
        // A gift sticker unzips to <beauty bundle path><id>/<name> and is applied as type 6.
        return "6:" + CachePaths.getBeautyBundlePath() + id + "/" + name;
    }

    @Test
    public void giftStickersShowOneAtATimeInArrivalOrder() throws Exception {
        LivePushActivity activity = open();
        // filterMessage returns true for a face-sticker message; the potion gift below returns
        // false.
        assertTrue(activity.filterMessage(face(301, "crown", 2000, false)));
        assertTrue(AppHost.runUntil(() -> effects(activity).size() == 1, 8000));
        // A second gift waits for the first one's time.
        assertTrue(activity.filterMessage(face(302, "rabbit", 2000, false)));
        // 500 ms is still inside crown's 2000 ms, so only crown has been applied.
        AppHost.run(500);
        assertEquals(List.of(facePath(301, "crown")), effects(activity));
        // Another 1500 ms reaches crown's 2000 ms, after which rabbit is applied once its download
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(AppHost.runUntil(() -> effects(activity).size() == 2, 8000));
        assertEquals(List.of(facePath(301, "crown"), facePath(302, "rabbit")), effects(activity));
    }

    @Test
    public void failedStickerDownloadIsNotFetchedAgainByItsTimeout() throws Exception {
        MockWebServer missing = new MockWebServer();
        ((QueueDispatcher) missing.getDispatcher()).setFailFast(true);
        LivePushActivity activity = open();
        StickerManager stickers = ReflectionHelpers.getField(activity, "mStickerHelper");
        activity.filterMessage(face(777, "gone", 2000, false, missing.url("/gone.zip").toString()));
        // The failure frees the slot.
        assertTrue(AppHost.runUntil(stickers::isAvailable, 8000));
        int requests = missing.getRequestCount();
        // Passing 5000 ms, well beyond the sticker's 2000 ms, must not lead to another request
        // within the following 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(AppHost.runUntil(() -> missing.getRequestCount() > requests, 2000));
        missing.shutdown();
    }

    @Test
    public void timedOutStickerWaitsBehindTheNextGift() throws Exception {
        // The stalled server never answers, so the first gift's download times out.
        MockWebServer stalled = new MockWebServer();
        LivePushActivity activity = open();
        activity.filterMessage(face(401, "slow", 2000, false, stalled.url("/slow.zip").toString()));
        // The second gift, crown, lasts 10000 ms and downloads from the server rule.
        activity.filterMessage(face(301, "crown", 10000, false));
        assertTrue(AppHost.runUntil(() -> stalled.getRequestCount() == 1, 8000));
        // After 5 s the slow download has timed out; crown is applied next, and the slow bundle is
        // not requested again while crown shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(AppHost.runUntil(() -> effects(activity).size() == 1, 8000));
        assertFalse(AppHost.runUntil(() -> stalled.getRequestCount() > 1, 2000));
        assertEquals(List.of(facePath(301, "crown")), effects(activity));
        stalled.shutdown();
    }

    @Test
    public void clearDropsTheDownloadingAndQueuedStickers() throws Exception {
        MockWebServer stalled = new MockWebServer();
        LivePushActivity activity = open();
        activity.filterMessage(face(401, "slow", 2000, false, stalled.url("/slow.zip").toString()));
        activity.filterMessage(face(301, "crown", 10000, false));
        assertTrue(AppHost.runUntil(() -> stalled.getRequestCount() == 1, 8000));
        // clear() drops both the stalled download and the queued crown, so after 5 s plus 3 s of
        // polling nothing has been applied.
        ReflectionHelpers.<StickerManager>getField(activity, "mStickerHelper").clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(AppHost.runUntil(() -> !effects(activity).isEmpty(), 3000));
        stalled.shutdown();
    }

    @Test
    public void punishStickerComesFromThePunishListAndReturnsUntilThePotion() throws Exception {
        LivePushActivity activity = open();
        // The message's own bundle is replaced with the first punish sticker of the server.
        activity.filterMessage(face(999, "unknown", 10000, true));
        assertTrue(AppHost.runUntil(() -> effects(activity).size() == 1, 8000));
        assertEquals(List.of(facePath(201, "pig_nose")), effects(activity));

        // A gift still shows at once; the punish sticker comes back after it.
        activity.filterMessage(face(301, "crown", 1000, false));
        assertTrue(AppHost.runUntil(() -> effects(activity).size() == 2, 8000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(facePath(201, "pig_nose"), facePath(301, "crown"), facePath(201, "pig_nose")), effects(activity));

        // The potion gift ends the punishment: nothing is applied again.
        LiveGiftMessage potion = new Gson().fromJson("{\"p\":6,\"m\":{\"gift\":{\"id\":1,\"pk_magic\":true}}}", LiveGiftMessage.class);
        assertFalse(activity.filterMessage(potion));
        assertTrue(activity.getPkPunishResult());
        // 20 s later the list still has three entries: the punish sticker did not return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(3, effects(activity).size());
    }

    @Test
    public void localResourcesUnzipIntoTheBeautyBundlePath() {
        // A path inside the resource directory, created only after the first run.
        File stale = new File(ModelPathConfig.getResourcePath(), "stale");
        LocalResourceProcessor.INSTANCE.run();
        for (String dir : new String[]{ModelPathConfig.getModelDir(), ModelPathConfig.getFilterResource(),
                ModelPathConfig.getComposeMakeupPath(), ModelPathConfig.getVapPath()}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertTrue(new File(ModelPathConfig.getComposePath(), "beauty").isDirectory());
        // The downloaded temp zip is removed once it has been unzipped.
        assertFalse(new File(CachePaths.getDownloadTempPath(), "resource.zip").exists());
        // Without a licence the resources never count as complete: the next run unzips afresh.
        assertFalse(new File(ModelPathConfig.getLicensePath(null)).exists());
        // mkdirs returns true only when it creates the directory, so the marker did not exist
        // beforehand.
        assertTrue(stale.mkdirs());
        LocalResourceProcessor.INSTANCE.run();
        // The second run removed the marker, so the resources were extracted again from scratch.
        assertFalse(stale.exists());
        assertTrue(new File(ModelPathConfig.getModelDir()).isDirectory());
    }
}
