/*
 * Exercises the gift resource sync from end to end. A config load starts
 * GiftResSync.buildDownloadTask, which downloads each listed zip, checks its md5, unzips it,
 * rewrites the frame files and records each directory in GiftResCache under a prefix and a gift
 * id. resetSync and loadConfigAndSync are static so that the other gift tests can reuse them, and
 * resetSync must run first, because the sync, the cache and the config are static state kept
 * across tests in one process. Later tests write a config straight into AppPrefs, call
 * buildDownloadTask themselves and read the private hasNewTask flag to see whether anything is
 * left to fetch.
 */
package qsbk.app.remix.gift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.liulishuo.okdownload.OkDownload;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.common.AppPrefs;
import app.common.CachePaths;
import app.common.ConfigManager;
import app.common.DownloadHelper;
import app.common.DownloadRequest;
import app.common.FileUtils;
import app.common.GiftResCache;
import app.common.GiftResSync;
import qsbk.app.remix.AppHost;

/** G1: gift config from the server stand-in -> download -> md5 -> unzip -> scramble -> cache -> lookup. */
@RunWith(RobolectricTestRunner.class)
public class GiftResSyncTest {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Before
    public void setUp() throws Exception {
        resetSync();
    }

    /** The process-wide sync state starts over, as in a new process (earlier tests' downloads cancelled). */
    public static void resetSync() throws Exception {
        // GiftResSync sets up OkDownload when first loaded
        Class.forName(GiftResSync.class.getName());
        // Downloads still queued from an earlier test are cancelled so they cannot write into this
        // test's directory. 200 ms lets the cancellations settle.
        OkDownload.with().downloadDispatcher().cancelAll();
        AppHost.run(200);
        // this test's own files dir (the host deletes earlier tests' dirs), with free space reported
        CachePaths.setRootPath(RuntimeEnvironment.getApplication().getFilesDir() + "/Remix");
        CachePaths.getRootFile().mkdirs();
        // Reports 100000 blocks in total, of which 90000 are free and available.
        ShadowStatFs.registerStats(CachePaths.getRootFile(), 100000, 90000, 90000);
        // The static fields go back to their start values: no download directory, last update time
        // 0, hasNewTask true and buildingTask false. Clearing the cache instance and the config
        // makes the next instance() call and the next load build them again.
        ReflectionHelpers.setStaticField(GiftResSync.class, "mDownloadPathFile", null);
        ReflectionHelpers.setStaticField(GiftResSync.class, "mLastUpdateTime", 0L);
        ReflectionHelpers.setStaticField(GiftResSync.class, "hasNewTask", true);
        ReflectionHelpers.setStaticField(GiftResSync.class, "buildingTask", false);
        ReflectionHelpers.setStaticField(GiftResCache.class, "mInstance", null);
        ReflectionHelpers.setField(ConfigManager.instance(), "mConfig", null);
        // Empties the cache root, so nothing from an earlier test is found on disk.
        FileUtils.deleteDir(CachePaths.getRootPath(), false);
    }

    /** Loads the app config from the server stand-in and waits until the sync it starts has every gift resource. */
    public static boolean loadConfigAndSync() throws Exception {
        // Zeroed on every call, so each load starts from the same state as the first load after
        // resetSync.
        ReflectionHelpers.setStaticField(GiftResSync.class, "mLastUpdateTime", 0L);
        ConfigManager.instance().updateConfigInfo(true);
        // Needs frames and combo for 101, the alpha video for 102 and frames for 103. Returns
        // false if any of them is still missing after 15 s.
        return AppHost.runUntil(() -> path("giftId_", 101) != null && path("combo_", 101) != null
                && path("alphaVideoId_", 102) != null && path("giftId_", 103) != null, 15_000);
    }

    /**
     * Null while no resource is cached for that prefix and id.
     */
    private static String path(String prefix, long id) {
        return GiftResCache.instance().getGiftResPath(prefix, id);
    }

    @Test
    public void configLoadDownloadsChecksUnzipsAndCachesEveryGift() throws Exception {
        assertTrue(loadConfigAndSync());

        // frames land in .Animation/<id>, scrambled: x.png -> x.ecp, first 100 bytes XOR index
        File frames = new File(path("giftId_", 103));
        // The frames directory is the gift path followed by the id.
        assertEquals(new File(CachePaths.getGiftPath() + "103").getAbsolutePath(), frames.getAbsolutePath());
        String[] names = frames.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"0000.ecp", "0001.ecp", "0002.ecp"}, names);
        byte[] data = Files.readAllBytes(new File(frames, "0000.ecp").toPath());
        // A PNG begins with 0x89 and then 'P'. XOR with index 0 leaves byte 0 unchanged, and XOR
        // with index 1 flips the low bit of 'P'.
        assertEquals((byte) (0x89 ^ 0), data[0]);
        assertEquals((byte) ('P' ^ 1), data[1]);
        assertTrue(path("combo_", 101).endsWith("/.Combo/101"));
        assertTrue(new File(path("alphaVideoId_", 102), "anim.mp4.ecp").isFile());
        // zips and temp files are gone
        assertEquals(0, new File(CachePaths.getDownloadTempPath()).list().length);

        // everything on disk: the next build binds nothing
        GiftResSync.buildDownloadTask();
        assertFalse(hasNewTask());
    }

    @Test
    public void wrongMd5IsDroppedAndFetchedAgainByTheNextBuild() throws Exception {
        // The config lists only gift 103, with one archive. Its md5 string also names the temp
        // file and serves as the key that isGiftResDownloading checks.
        String config = "{\"allGiftDataMap\":{\"103\":{\"id\":103,\"ga\":[{\"zipUrl\":\"" + mServer.get().url()
                + "/gift/103_ga.zip\",\"zipMd5\":\"00000000000000000000000000000000\"}]}}}";
        AppPrefs.INSTANCE.setConfigInfo(config);
        GiftResSync.buildDownloadTask();
        File target = new File(CachePaths.getGiftPath() + "103");
        File temp = new File(CachePaths.getDownloadTempPath() + "00000000000000000000000000000000");
        // Waits until the temp directory is empty, the target is absent and the key is no longer
        // downloading. The extra second then shows that nothing is written late.
        assertTrue(AppHost.runUntil(() -> temp.getParentFile().list() != null && temp.getParentFile().list().length == 0
                && !target.exists() && !GiftResCache.instance().isGiftResDownloading("00000000000000000000000000000000"), 15_000));
        AppHost.run(1000);
        assertNull(path("giftId_", 103));
        assertFalse(target.exists());
        // The rebuild finds 103 missing and sets hasNewTask again.
        GiftResSync.buildDownloadTask();
        assertTrue(hasNewTask());
    }

    @Test
    public void failedDownloadIsNotCachedAndRearmsTheCheck() throws Exception {
        // The only listed archive points at none.zip, a download that ends in failure.
        AppPrefs.INSTANCE.setConfigInfo("{\"allGiftDataMap\":{\"104\":{\"id\":104,\"ga\":[{\"zipUrl\":\"" + mServer.get().url()
                + "/gift/none.zip\",\"zipMd5\":\"0123456789abcdef0123456789abcdef\"}]}}}");
        GiftResSync.buildDownloadTask();
        assertTrue(AppHost.runUntil(() -> !GiftResCache.instance().isGiftResDownloading("0123456789abcdef0123456789abcdef"), 15_000));
        assertNull(path("giftId_", 104));
        assertFalse(new File(CachePaths.getGiftPath() + "104").exists());
        // Failure leaves hasNewTask true, so the next build tries again.
        assertTrue(hasNewTask());
    }

    @Test
    public void firstBuildPrunesGiftsNoLongerListedAndFindsThoseOnDisk() throws Exception {
        // Only gift 101 is listed.
        AppPrefs.INSTANCE.setConfigInfo("{\"allGiftDataMap\":{\"101\":{\"id\":101,\"ga\":[{\"zipUrl\":\"" + mServer.get().url()
                + "/gift/101_ga.zip\",\"zipMd5\":\"0123456789abcdef0123456789abcdef\"}]}}}");
        File kept = new File(CachePaths.getGiftPath() + "101");
        File stale = new File(CachePaths.getGiftPath() + "999");
        File named = new File(CachePaths.getComboPath() + "abc");
        File staleExpress = new File(CachePaths.getExpressPath() + "7");
        File scene = new File(CachePaths.getScenePath() + "5");
        // Each directory gets a one-byte 0000.png, so none of them is empty.
        for (File dir : new File[]{kept, stale, named, staleExpress, scene}) {
            dir.mkdirs();
            Files.write(new File(dir, "0000.png").toPath(), new byte[]{1});
        }
        GiftResSync.buildDownloadTask();
        // The first build deletes the gift and express directories for ids not listed (999 and 7)
        // and the scene directory 5, but keeps the combo directory named abc.
        assertFalse(stale.exists());
        assertFalse(staleExpress.exists());
        assertFalse(scene.exists());
        assertTrue(named.exists());
        // 101 is on disk: found, cached under its prefix path, nothing to download
        assertEquals(kept.getAbsolutePath(), path("giftId_", 101));
        assertFalse(hasNewTask());
    }

    @Test
    public void downloadHelperFetchesOneFileAndReportsErrors() throws Exception {
        StringBuilder events = new StringBuilder();
        DownloadHelper helper = new DownloadHelper();
        helper.setDownLoadListener(new DownloadHelper.DownloadListener() {
            @Override
            public void onDownloadStart(Object tag) {
                events.append("start:").append(tag).append(' ');
            }

            @Override
            public void onDownloadSuccess(Object tag) {
                events.append("success:").append(tag).append(' ');
            }

            @Override
            public void onDownloadError(Object tag, Throwable e) {
                events.append("error:").append(tag).append(' ');
            }
        });
        File target = new File(CachePaths.getRootPath(), "sticker/medal.png");
        // Returns null at once, and no listener event fires, because the events string must begin
        // with start:medal.
        assertNull(helper.download(new DownloadRequest("", "none", target.getPath())));
        helper.download(new DownloadRequest(mServer.get().url() + "/gift/medal/1.png", "medal", target.getPath()));
        assertTrue(AppHost.runUntil(() -> events.toString().contains("success:medal"), 15_000));
        assertTrue(events.toString().startsWith("start:medal"));
        // The saved file begins with the PNG byte 0x89.
        assertEquals(0x89, Files.readAllBytes(target.toPath())[0] & 0xff);
        // A separate target path keeps medal.png untouched when this download fails.
        helper.download(new DownloadRequest(mServer.get().url() + "/gift/medal/9.png", "missing", target.getPath() + "2"));
        assertTrue(AppHost.runUntil(() -> events.toString().contains("error:missing"), 15_000));
    }

    /**
     * hasNewTask is private, so the test reads it by reflection.
     */
    private static boolean hasNewTask() {
        return ReflectionHelpers.<Boolean>getStaticField(GiftResSync.class, "hasNewTask");
    }
}
