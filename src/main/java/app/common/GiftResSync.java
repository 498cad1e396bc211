/*
 * Keeps gift animation resources on local storage in step with the loaded config. checkUpdate
 * gates work on a one-minute progress watchdog and on network state, then runs buildDownloadTask
 * on the worker executor, which binds one okdownload task per resource whose MD5 is not yet held
 * locally and starts them in parallel. Listener callbacks refresh mLastUpdateTime and reschedule
 * the check, so a batch that stalls for a minute is cancelled and rebuilt. Zip archives are
 * MD5-checked and unzipped and other files are copied into a per-prefix folder; each is then
 * recorded in GiftResCache and reported to a softly held listener.
 */
package app.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.UrlUtils;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.okhttp.OkHttpHelper;

public class GiftResSync {

	public static final String TAG = "GiftResSync";

	/**
	 * Wall-clock time of the last download event or check start; it is 0 before any, which lets
	 * the first checkUpdate pass the interval test and skip cancelling.
	 */
	private static long mLastUpdateTime;
	/**
	 * A gap of at least this many milliseconds since mLastUpdateTime counts as a stall in
	 * checkUpdate(boolean).
	 */
	private static final int CHECK_UPDATE_INTERVAL = 60 * 1000;

	/**
	 * Shared temp directory for all tasks; while it is null, the next build is the first, which
	 * also picks mDownloadLiveGiftRes and prunes stale files.
	 */
	private static File mDownloadPathFile;
	private static boolean mDownloadLiveGiftRes;

	/**
	 * Because the queue is unbounded, the pool never grows past its one core thread, so builds and
	 * completion handling run one at a time in submission order.
	 */
	private static final ExecutorService executorService = new ThreadPoolExecutor(1, 3, 60000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new PriorityThreadFactory(Thread.MAX_PRIORITY, "GiftResExecutor", true));

	/**
	 * Held softly so a registered listener can still be garbage-collected, after which notify does
	 * nothing.
	 */
	private static SoftReference<GiftResSyncListener> mGiftResSyncListener = null;

	/**
	 * Starts true so the first checkUpdate() runs; a build clears it, and bindDownloadTask sets it
	 * again when it binds a task.
	 */
	private static volatile boolean hasNewTask = true;

	static {
		// Installs a process-wide OkDownload built on the shared download OkHttp client; a throw
		// from setSingletonInstance is swallowed so class loading continues.
		OkHttpClient.Builder downloadOkHttpClientBuilder = OkHttpHelper.getDownloadOkHttpClientBuilder();
		OkDownload.Builder builder = new OkDownload.Builder(AppRuntime.getInstance().getAppContext());
		builder.connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(downloadOkHttpClientBuilder));
		OkDownload okDownload = builder.build();
		try {
			OkDownload.setSingletonInstance(okDownload);
		} catch (Throwable ignored) {}
		// Parallel downloads are capped at 2 on low-spec devices and at 3 otherwise.
		DownloadDispatcher.setMaxParallelRunningCount(AppRuntime.getInstance().isLowSpecificationDevice() ? 2 : 3);
		if (Logger.LOGGABLE) {
			Util.enableConsoleLog();
		}
	}

	/**
	 * Lets an overlapping call return at once instead of building a duplicate batch; reset at the
	 * end of a build.
	 */
	private static volatile boolean buildingTask = false;

	public static void buildDownloadTask() {
		Logger.d(TAG, "build download task start");
		ConfigResponse configResponse = ConfigManager.instance().getConfig();
		if (configResponse != null && configResponse.allGiftDataMap != null) {
			if (buildingTask) {
				return;
			}
			// hasNewTask is cleared here so that, after binding, it shows whether any resource
			// actually needed a task.
			synchronized (GiftResSync.class) {
				buildingTask = true;
				hasNewTask = false;
			}
			// First build only: later builds reuse the directory and the live/non-live choice made
			// here, so a settings change takes effect only in a new process.
			if (mDownloadPathFile == null) {
				mDownloadPathFile = new File(CachePaths.getDownloadTempPath());
				// Made here once: parallel tasks each creating it race, and the losers fail.
				mDownloadPathFile.mkdirs();
				mDownloadLiveGiftRes = isDownloadLiveGiftResRequired();
				deleteOverdueFiles(configResponse);
			}

			// Every task in the batch shares the temp directory as its parent path.
			DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet().setParentPathFile(mDownloadPathFile);
			DownloadContext.Builder downloadBuilder = queueSet.commit();
			// Live mode fetches every configured gift plus effect, express and entrance
			// animations; otherwise only the video and single-gift lists, both filed under
			// giftId_.
			if (mDownloadLiveGiftRes) {
				downloadAllGiftRes(downloadBuilder, configResponse.allGiftDataMap);
				downloadGiftListRes(downloadBuilder, configResponse.animeEffects, null);
				downloadGiftListRes(downloadBuilder, configResponse.expressEffects, "express_");
				downloadEnterAnimRes(downloadBuilder);
			} else {
				downloadGiftListRes(downloadBuilder, ConfigManager.instance().mVideoGiftData, "giftId_");
				downloadGiftListRes(downloadBuilder, ConfigManager.instance().mOneGiftData, "giftId_");
			}

			// Nothing is started when every resource was skipped as present, downloading, invalid
			// or lacking an MD5.
			if (hasNewTask) {
				// Progress callbacks only refresh mLastUpdateTime, and that is what keeps the
				// watchdog from cancelling a slow but live batch.
				downloadBuilder.build().startOnParallel(new DownloadListener3() {
					@Override
					public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
						Logger.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength + "(" + blockCount + ")");
						mLastUpdateTime = System.currentTimeMillis();
					}
					@Override
					public void started(@NonNull DownloadTask task) {
						Logger.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
						mLastUpdateTime = System.currentTimeMillis();
					}
					@Override
					public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
						Logger.d(TAG, "progress " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength);
						mLastUpdateTime = System.currentTimeMillis();
					}
					@Override
					public void error(@NonNull DownloadTask task, @NonNull Exception e) {
						Logger.d(TAG, "error " + task.getTag() + " -> " + task.getUrl() + ", error: " + e);
						// Clears the in-progress mark for this MD5 so the next build can bind it
						// again, then schedules that build.
						handleTaskWhenErrorOrCanceled(task);
						checkUpdateDelayed();
					}
					@Override
					public void warn(@NonNull DownloadTask task) {
						Logger.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
					}
					@Override
					public void completed(@NonNull DownloadTask task) {
						Logger.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
						mLastUpdateTime = System.currentTimeMillis();
						// Moving the file runs on the executor, off the callback thread.
						handleTaskWhenComplete(task);
					}
					@Override
					public void canceled(@NonNull DownloadTask task) {
						Logger.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
						// Unlike error, cancellation schedules no new check; the cancelAll in
						// checkUpdate is already followed by a rebuild.
						handleTaskWhenErrorOrCanceled(task);
					}
					@Override
					public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
						Logger.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl() + " " + cause.name());
					}
				});
				// Arms the watchdog for the new batch.
				checkUpdateDelayed();
			} else {
				Logger.d(TAG, "without new task");
				// With nothing to download, the pending watchdog check is dropped, ending the loop
				// until checkUpdate is called again.
				AppRuntime.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
			}
			buildingTask = false;
		} else {
			Logger.d(TAG, "build download task failed: mConfigCache is null");
		}
	}


	/**
	 * A single instance, so removeCallbacks can drop an earlier post before a new one is queued.
	 */
	private static final Runnable mCheckUpdateRunnable = () -> checkUpdate(false);

	/**
	 * The delay equals the time since the last event, set to 5 s when it is below 5 s or above 60
	 * s. With no further events, a check posted 20 s after the last event waits 20 s, sees 40 s
	 * (under 60) and waits 40 s more, then at 80 s cancels and rebuilds.
	 */
	private static void checkUpdateDelayed() {
		long delayMillis = System.currentTimeMillis() - mLastUpdateTime;
		if (delayMillis > 60000L || delayMillis < 5000L) {
			delayMillis = 5000L;
		}
		Logger.d(TAG, "check update with delay " + delayMillis);
		AppRuntime.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
		AppRuntime.getInstance().getHandler().postDelayed(mCheckUpdateRunnable, delayMillis);
	}


	/**
	 * Entrance animations are keyed by gift id and filed under enter_ with priority 9; null
	 * entries are skipped.
	 */
	public static void downloadEnterAnimRes(DownloadContext.Builder downloadBuilder) {
		Map<Long, EnterAnim> enterAnimMap = ConfigManager.instance().getEnterAnimMap();
		if (enterAnimMap != null) {
			for (long giftId : enterAnimMap.keySet()) {
				EnterAnim enterAnim = enterAnimMap.get(giftId);
				if (enterAnim != null) {
					bindDownloadTask(downloadBuilder, "enter_", giftId, enterAnim.videoName, enterAnim.videoMd5);
				}
			}
		}
	}

	/**
	 * Adds one task to the batch unless the URL is invalid, ends in .svga or has no MD5, or
	 * isGiftResDownloaded reports it present or already downloading.
	 */
	public static void bindDownloadTask(DownloadContext.Builder downloadBuilder, String prefix, Object downloadId, String url, String md5) {
		if (UrlUtils.isValidUrl(url)) {
			if (url.endsWith(".svga")) {
				return;
			}
			if (TextUtils.isEmpty(md5)) {
				return;
			}
			if (isGiftResDownloaded(md5, prefix, downloadId)) {
				return;
			}
			if (hasNewTask == false) {
				hasNewTask = true;
			}
			int priority = getPriority(prefix, downloadId);
			// The file is saved in the temp directory with the MD5 as its name, over a single
			// connection, with progress callbacks at most every 5 s.
			DownloadTask.Builder taskBuilder = new DownloadTask.Builder(url, mDownloadPathFile).setPriority(priority).setConnectionCount(1).setMinIntervalMillisCallbackProcess(5000).setFilename(md5);
			// The extension is everything after the last dot in the whole URL, so ".../b.zip"
			// gives "zip" and a URL with no dot gives ""; only "zip" takes the unzip path.
			int dotIndex = url.lastIndexOf(".");
			String extension = "";
			if (dotIndex != -1) {
				extension = url.substring(dotIndex + 1);
			}
			GiftDownloadTag tag = new GiftDownloadTag(downloadId, md5, prefix, extension);
			try {
				// A bind failure is logged and only that resource is skipped; hasNewTask has
				// already been set.
				downloadBuilder.bind(taskBuilder).setTag(tag);
			} catch (Exception e) {
				Logger.e(TAG, "bind download task error", e);
			}
		}
	}

	/**
	 * Priority handed to okdownload: gift and alpha-video ids get 5, or 10 when the id is a Long
	 * found in a gift box category; market and enter get 9, scene 8, combo 7, express 6 and any
	 * other prefix 0.
	 */
	private static int getPriority(String prefix, Object downloadId) {
		int priority = 0;
		if (prefix.equals("alphaVideoId_") || prefix.equals("giftId_")) {
			priority = 5;
			if (downloadId instanceof Long && isInGiftBox((long) downloadId)) {
				priority = 10;
			}
		} else if (prefix.equals("marketId_") || prefix.equals("enter_")) {
			priority = 9;
		} else if (prefix.equals("scene_")) {
			priority = 8;
		} else if (prefix.equals("combo_")) {
			priority = 7;
		} else if (prefix.equals("express_")) {
			priority = 6;
		}
		return priority;
	}

	/**
	 * Null or empty collections add nothing; each gift goes through downloadGiftRes with the given
	 * prefix, where null means per-type defaults.
	 */
	private static void downloadGiftListRes(DownloadContext.Builder downloadBuilder, Collection<GiftData> giftListData, String giftPrefixKey) {
		if (giftListData != null && !giftListData.isEmpty()) {

			for (GiftData giftData : giftListData) {
				downloadGiftRes(downloadBuilder, giftData, giftPrefixKey);
			}
		}
	}

	/**
	 * Copying the keys into a TreeSet binds gifts in ascending id order, whatever the map's own
	 * iteration order.
	 */
	private static void downloadAllGiftRes(DownloadContext.Builder downloadBuilder, Map<Long, GiftData> allGiftData) {
		if (allGiftData == null) {
			return;
		}
		Set<Long> keySet = allGiftData.keySet();
		TreeSet<Long> treeSet = new TreeSet<>(keySet);

		for (long giftId : treeSet) {
			GiftData giftData = allGiftData.get(giftId);
			downloadGiftRes(downloadBuilder, giftData, null);
		}
	}

	/**
	 * A gv2 animation excludes ga, gb and gc and defaults to alphaVideoId_; otherwise the first
	 * element of each non-empty array is bound, defaulting to giftId_ for ga and gb and to combo_
	 * for gc when no prefix was given.
	 */
	private static void downloadGiftRes(DownloadContext.Builder downloadBuilder, GiftData giftData, String prefix) {
		if (giftData == null) {
			return;
		}
		long giftId = giftData.getId();

		FrameAnimationData gv2 = giftData.gv2;
		if (gv2 != null && !TextUtils.isEmpty(gv2.zipUrl)) {
			if (prefix == null) {
				prefix = "alphaVideoId_";
			}
			downloadFrameAnimationData(downloadBuilder, prefix, giftId, giftData.gv2);
		} else {

			FrameAnimationData[] ga = giftData.ga;
			if (ga != null && ga.length > 0) {
				downloadFrameAnimationData(downloadBuilder, prefix != null ? prefix : "giftId_", giftId, ga[0]);
			}

			FrameAnimationData[] gb = giftData.gb;
			if (gb != null && gb.length > 0) {
				downloadFrameAnimationData(downloadBuilder, prefix != null ? prefix : "giftId_", giftId, gb[0]);
			}

			FrameAnimationData[] gc = giftData.gc;
			if (gc != null && gc.length > 0) {
				if (prefix == null) {
					prefix = "combo_";
				}
				downloadFrameAnimationData(downloadBuilder, prefix, giftId, gc[0]);
			}
		}
	}


	/**
	 * Only zipUrl and zipMd5 of the frame data are used; the long id is boxed to a Long, which
	 * getPriority needs for the gift-box boost.
	 */
	public static void downloadFrameAnimationData(DownloadContext.Builder downloadBuilder, String prefix, long downloadId, FrameAnimationData frameAnimationData) {
		bindDownloadTask(downloadBuilder, prefix, downloadId, frameAnimationData.zipUrl, frameAnimationData.zipMd5);
	}
	/**
	 * Runs on the executor; the target path is the prefix's folder followed directly by the id
	 * string.
	 */
	private static void handleTaskWhenComplete(@NonNull DownloadTask task) {
		executorService.execute(() -> {
			File taskFile = task.getFile();
			if (taskFile != null && taskFile.exists()) {
				Object tag = task.getTag();
				if (tag instanceof GiftDownloadTag) {
					GiftDownloadTag giftDownloadTag = (GiftDownloadTag) tag;
					String giftId = giftDownloadTag.giftId;
					String extension = giftDownloadTag.extension;
					String downloadMd5 = giftDownloadTag.md5;
					String prefix = giftDownloadTag.key;
					String basePath = getPathByKey(prefix);
					String targetFilePath = basePath + giftId;
					// Zip archives are verified and extracted into a fresh directory; anything
					// else is copied as a single file.
					if (extension.equals("zip")) {
						File targetPathFile = new File(targetFilePath);
						// The old extraction is removed first so files from an earlier resource
						// don't linger beside the new ones.
						if (targetPathFile.exists()) {
							FileUtils.deleteDir(targetFilePath, true);
						}
						targetPathFile.mkdirs();
						String sourceFilePath = taskFile.getAbsolutePath();
						// The archive's MD5 must equal the configured one; on a mismatch both
						// archive and directory are removed and nothing is recorded, so the next
						// isGiftResDownloaded finds no files.
						if (!taskFile.exists() || !targetPathFile.exists() || !downloadMd5.equals(Md5Utils.getMd5ByFile(taskFile, true))) {
							FileUtils.deleteDir(targetFilePath, true);
							FileUtils.deleteFileIfExist(sourceFilePath);
							return;
						}
						try {
							// The callback deletes the archive, encodes the files, then records
							// the path and notifies, so the cache is set only after extraction.
							ZipUtils.unZipFile(sourceFilePath, targetFilePath, () -> {
								FileUtils.deleteFileIfExist(sourceFilePath);
								// Low-spec devices keep the extracted files as they are, skipping
								// the encoding pass.
								if (!AppRuntime.getInstance().isLowSpecificationDevice()) {
									encrypt(targetFilePath);
								}
								GiftResCache.instance().setGiftResDownloaded(downloadMd5, prefix, giftId, targetFilePath);
								notifyGiftResSyncCompleted(giftId);
							});
						} catch (Throwable e) {
							Logger.e(TAG, "unZipFile error " + task.getTag() + " -> " + task.getUrl(), e);
							// A failed unzip leaves no partial folder; the archive itself is not
							// deleted here.
							FileUtils.deleteDir(targetFilePath, true);
						}
					} else {
						File targetFile = new File(targetFilePath);
						// The resource is recorded and reported only if the copy succeeds; the
						// temp file is deleted in both cases.
						if (FileUtils.copyfile(taskFile, targetFile, true)) {
							GiftResCache.instance().setGiftResDownloaded(downloadMd5, prefix, giftId, targetFilePath);
							notifyGiftResSyncCompleted(giftId);
						}
						FileUtils.deleteFileIfExist(taskFile.getAbsolutePath());
					}
				}
			}
		});
	}

	/**
	 * Only the in-progress mark is cleared; no files are touched here.
	 */
	private static void handleTaskWhenErrorOrCanceled(@NonNull DownloadTask task) {
		Object tag = task.getTag();
		if (tag instanceof GiftDownloadTag) {
			GiftDownloadTag giftDownloadTag = (GiftDownloadTag) tag;
			GiftResCache.instance().removeDownloadingGiftRes(giftDownloadTag.md5);
		}
	}

	// XORs the first 100 bytes in place
	public static void encrypt(byte[] buffer) {
		// Each byte is XORed with its index, so running it twice restores the data; an array
		// shorter than 100 bytes throws.
		for (int i = 0; i < 100; i++) {
			buffer[i] = (byte) (buffer[i] ^ i);
		}
	}

	/**
	 * Encodes each direct child of the directory that isn't already .ecp; a file under 100 bytes
	 * throws inside encrypt, the throw is printed, and the file stays unencoded.
	 */
	public static void encrypt(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			for (File child : files) {
				if (!child.getAbsolutePath().endsWith(".ecp")) {
					try {
						byte[] data = FileUtils.fileToBytes(child.getAbsolutePath());
						if (data != null) {
							encrypt(data);
							String oldPath = child.getAbsolutePath();
							// a .png suffix is replaced by .ecp, any other name gets .ecp appended
							if (oldPath.endsWith(".png")) {
								oldPath = oldPath.substring(0, oldPath.length() - 4);
							}
							File encodedFile = new File(oldPath + ".ecp");
							// The original goes only once the encoded copy is written; a failed
							// write leaves the original and no partial copy.
							try (FileOutputStream fos = new FileOutputStream(encodedFile)) {
								fos.write(data);
								fos.flush();
							} catch (Exception e) {
								encodedFile.delete();
								throw e;
							}
							child.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs once per process, on the first build. Folders for default images, temp downloads, video
	 * gifts, market and scene are wiped. Digit-named entries under gift, alpha video, combo,
	 * express and enter are deleted when their id is no longer in the config.
	 */
	private static void deleteOverdueFiles(ConfigResponse configCache) {

			FileUtils.deleteDir(CachePaths.getRootPath() + "/Image/Default", true);
			FileUtils.deleteDir(CachePaths.getDownloadTempPath(), false);
			FileUtils.deleteDir(CachePaths.getVideoGiftPath(), false);
			FileUtils.deleteDir(CachePaths.getVideoAlphaVideoPath(), false);

		// Gift, alpha-video and combo folders share one id set: the animation effects plus every
		// gift in allGiftDataMap.
		Set<Long> giftSet = getIdSets(configCache.animeEffects);
			giftSet.addAll(configCache.allGiftDataMap.keySet());
			deleteOverdueFiles(CachePaths.getGiftPath(), giftSet);
			deleteOverdueFiles(CachePaths.getAlphaVideoPath(), giftSet);

			deleteOverdueFiles(CachePaths.getComboPath(), giftSet);

			deleteOverdueFiles(CachePaths.getExpressPath(), getIdSets(configCache.expressEffects));

		// Entrance folders are pruned against the newSceneAnimMap keys and skipped entirely when
		// that map is null.
		if (configCache.newSceneAnimMap != null) {
			deleteOverdueFiles(CachePaths.getEnterPath(), configCache.newSceneAnimMap.keySet());
		}
		FileUtils.deleteDir(CachePaths.getMarketPath());

		FileUtils.deleteDir(CachePaths.getScenePath());

	}

	/**
	 * Deletes each all-digit entry whose id is not in giftSet, leaving other names alone. An
	 * all-digit name too large for a long throws in parseLong, and the catch ends the scan of that
	 * directory.
	 */
	private static void deleteOverdueFiles(String downloadFilesPath, Set<Long> giftSet) {
		Logger.d(TAG, "check overdue files " + downloadFilesPath + " not in " + giftSet);
		try {
			File downloadDir = new File(downloadFilesPath);
			if (downloadDir.exists()) {
				String[] giftDirs = downloadDir.list();
				if (giftDirs != null) {
					for (String giftName : giftDirs) {
						if (!TextUtils.isEmpty(giftName) && TextUtils.isDigitsOnly(giftName)) {
							long giftId = Long.parseLong(giftName);
							if (!giftSet.contains(giftId)) {
								// The path is rebuilt from the parsed id, so "007" is looked up as
								// downloadFilesPath + "7", and exists() decides whether anything
								// is deleted.
								String abandonedDirPath = downloadFilesPath + giftId;
								File abandonedDir = new File(abandonedDirPath);
								if (abandonedDir.exists()) {
									FileUtils.deleteDir(abandonedDirPath, true);
									Logger.d(TAG, "delete overdue files " + abandonedDirPath);
								}
							}
						}
					}
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Collects the non-null ids of a list into a sorted set; a null list gives an empty set.
	 */
	private static Set<Long> getIdSets(List<GiftData> giftDataList) {
		Set<Long> idSet = new TreeSet<>();
		if (giftDataList != null) {
			for (GiftData data : giftDataList) {
				if (data != null) {
					idSet.add(data.getId());
				}
			}
		}
		return idSet;
	}

	/**
	 * Maps a prefix key to its cache folder, which callers join directly with an id; an unknown
	 * key yields "", leaving the bare id as a relative path.
	 */
	private static String getPathByKey(String key) {
		if (key.equals("alphaVideoId_")) {
			return CachePaths.getAlphaVideoPath();
		}

			if (key.equals("videoAlphaVideoId_")) {
				return CachePaths.getVideoAlphaVideoPath();
			}
		if (key.equals("giftId_")) {
			return CachePaths.getGiftPath();
		}
		if (key.equals("videoGiftId_")) {
			return CachePaths.getVideoGiftPath();
		}
		if (key.equals("marketId_")) {
			return CachePaths.getMarketPath();
		}
		if (key.equals("enter_")) {
			return CachePaths.getEnterPath();
		}
		if (key.equals("scene_")) {
			return CachePaths.getScenePath();
		}
		if (key.equals("combo_")) {
			return CachePaths.getComboPath();
		}
		if (key.equals("express_")) {
			return CachePaths.getExpressPath();
		}
		return "";
	}


	/**
	 * Answers whether a task can be skipped: the cache is checked first, then the folder on disk,
	 * and finally whether the same MD5 is already downloading.
	 */
	public static boolean isGiftResDownloaded(String md5, String key, Object id) {
		if (GiftResCache.instance().isGiftResDownloaded(md5, key, id)) {
			return true;
		}
		String path = getPathByKey(key) + id;
		File file = new File(path);
		boolean currentResult = false;
		// A non-empty directory counts as present without any MD5 check; extracted zips are stored
		// this way.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			currentResult = files != null && files.length > 0;
		} else {
			// A plain file must be non-empty and match the expected MD5; a mismatch deletes it so
			// it is fetched again.
			currentResult = file.exists() && file.length() > 0;
			if (currentResult) {
				String fileMd5 = Md5Utils.getMd5ByFile(file, true);
				currentResult = TextUtils.equals(md5, fileMd5);
				if (!currentResult) {
					Logger.d(TAG, "res updated, local file md5 " + fileMd5 + " not equals remote file md5 " + md5 + ", delete " + file.delete() + " and re-download " + key + id);
				}
			}
		}
		if (currentResult) {
			// Found on disk, so it is remembered in the cache and later checks skip the
			// filesystem.
			GiftResCache.instance().setGiftResDownloaded(md5, key, id, file.getAbsolutePath());
		} else {
			// Reporting an in-flight MD5 as downloaded keeps a second build from binding a
			// duplicate task.
			boolean isDownloading = GiftResCache.instance().isGiftResDownloading(md5);
			currentResult = currentResult || isDownloading;
			Logger.d(TAG, "check " + key + id + "#" + md5 + " is not download in " + file.getPath() + ", and download status " + isDownloading);
		}
		return currentResult;
	}


	/**
	 * Other apps always download live gift resources; the special app does so only if the audio
	 * list shows on launch or the stored launch-tab-order JSON array contains "live". Malformed
	 * JSON is printed and counts as false.
	 */
	private static boolean isDownloadLiveGiftResRequired() {
		if (AppRuntime.getInstance().isSpecialApp()) {
			if (AppPrefs.INSTANCE.getLaunchAudioListShowOfBoolean()) {
				return true;
			}
			String launchTabOrder = AppPrefs.INSTANCE.getLaunchTabOrder();
			if (!TextUtils.isEmpty(launchTabOrder)) {
				try {
					JSONArray jsonArray = new JSONArray(launchTabOrder);
					for (int i = 0; i < jsonArray.length(); i++) {
						String tabName = jsonArray.optString(i);
						if (TextUtils.equals(tabName, "live")) {
							return true;
						}
					}
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Does nothing after a build bound no task; hasNewTask turns true again only through
	 * bindDownloadTask.
	 */
	public static void checkUpdate() {
		if (hasNewTask) {
			checkUpdate(false);
		}
	}

	public static void checkUpdate(boolean onlyWifi) {
		long currentTime = System.currentTimeMillis();
		long delta = currentTime - mLastUpdateTime;
		Logger.d(TAG, "check update onlyWifi: " + onlyWifi + ", delta: " + delta);
		// Within a minute of the last event, the check is only re-posted, so a running batch is
		// left alone.
		if (delta < CHECK_UPDATE_INTERVAL) {
			checkUpdateDelayed();
			return;
		}
		// Past a minute with a nonzero timestamp, the batch counts as stalled, and every task in
		// the okdownload dispatcher is cancelled before the rebuild.
		if (mLastUpdateTime > 0) {
			Logger.d(TAG, "check update cancel all download task, because download task timeout and pending");
			try {
				OkDownload.with().downloadDispatcher().cancelAll();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		// Stamped before the network test, so a call within the next minute is deferred through
		// checkUpdateDelayed even if this attempt goes no further.
		mLastUpdateTime = System.currentTimeMillis();
		// When offline, or not on Wi-Fi while onlyWifi is set, the check ends without rebuilding
		// or rescheduling.
		if (!NetworkMonitor.getInstance().isNetworkAvailable() || (onlyWifi && !NetworkMonitor.getInstance().isWifiAvailable())) {
			Logger.d(TAG, "check update failed when network is not available or storage space is not enough");
			return;
		}
		// The build runs on the executor, serialized with completion handling.
		executorService.execute(GiftResSync::buildDownloadTask);
	}

	/**
	 * Gets the id as a string; nothing happens if no listener was set or it has been collected.
	 */
	private static void notifyGiftResSyncCompleted(String giftId) {
		if (mGiftResSyncListener != null) {
			GiftResSyncListener giftResSyncListener = mGiftResSyncListener.get();
			if (giftResSyncListener != null) {
				giftResSyncListener.onGiftResSyncCompleted(giftId);
			}
		}
	}

	/**
	 * Replaces any earlier listener, so only one is held at a time.
	 */
	public static void setGiftResSyncListener(GiftResSyncListener giftResSyncListener) {
		if (mGiftResSyncListener != null) {
			mGiftResSyncListener.clear();
		}
		mGiftResSyncListener = new SoftReference<>(giftResSyncListener);
	}

	/**
	 * Checks the regular gift categories first, then the audio ones; null lists, categories and id
	 * lists are skipped.
	 */
	public static boolean isInGiftBox(long giftId) {
		List<GiftCategory> giftCategoryList = ConfigManager.instance().getGiftCategories();
		if (giftCategoryList != null && !giftCategoryList.isEmpty()) {
			for (GiftCategory giftCategory : giftCategoryList) {
				if (giftCategory != null && giftCategory.giftIds != null) {
					if (giftCategory.giftIds.contains(giftId)) {
						return true;
					}
				}
			}
		}

		List<GiftCategory> audioGiftCategoryList = ConfigManager.instance().getAudioGiftCategories();
		if (audioGiftCategoryList != null && !audioGiftCategoryList.isEmpty()) {
			for (GiftCategory giftCategory : audioGiftCategoryList) {
				if (giftCategory != null && giftCategory.giftIds != null) {
					if (giftCategory.giftIds.contains(giftId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public interface GiftResSyncListener {
		void onGiftResSyncCompleted(String giftId);
	}

}
