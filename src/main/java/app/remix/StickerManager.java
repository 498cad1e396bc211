/*
 * Queues and applies face stickers during a live push. applySticker shows a sticker at once when
 * the manager is available and queues it otherwise. Gift stickers wait in a FIFO list, and the
 * newest PK punishment sticker is also kept apart. handleSticker applies a bundle already on disk
 * and schedules mRetrieveNextMessageRunnable, or downloads and unzips the bundle under a 5-second
 * timeout. retrieveFirstMessage takes the next gift, then the punishment sticker, and otherwise
 * restores the renderer's previous sticker.
 */
package app.remix;

import com.liulishuo.okdownload.DownloadTask;

import java.util.ArrayList;

import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.stream.model.LiveBundleData;

import app.common.CachePaths;
import app.common.DownloadHelper;
import app.common.DownloadRequest;
import app.common.FileUtils;
import app.common.Logger;
import app.common.ZipUtils;
import app.stats.StatFacade;

import effect.EffectParam;
import effect.PunishProvider;

public final class StickerManager {
    private final LivePushActivity activity;
    private final DownloadHelper fileDownloadHelper;
    /**
     * Waiting stickers in arrival order. A download cancelled by cancelCurrentTask is appended
     * back at the end.
     */
    private final ArrayList<LiveFacePictureMessage> mGiftStickerList = new ArrayList<>();
    /**
     * The one download in flight; its tag is the message being fetched, which lets
     * cancelCurrentTask requeue it.
     */
    private DownloadTask mCurrentDownloadTask;
    /**
     * True when a sticker may be applied at once. False while a gift sticker is displayed or its
     * bundle is being fetched.
     */
    private volatile boolean isAvailable;
    /**
     * The newest punishment sticker. retrieveFirstMessage applies it whenever the queue is empty,
     * until it is cleared.
     */
    private LiveFacePictureMessage mPkPunishMessage;
    /**
     * Set when the applied sticker was a punishment sticker already on disk, so the display timer
     * drops mPkPunishMessage instead of showing it again.
     */
    private boolean isShowingPkPunishPic;

    private final Runnable mRetrieveNextMessageRunnable = new Runnable() {

        @Override
        public void run() {
            if (isShowingPkPunishPic) {
                isShowingPkPunishPic = false;
                mPkPunishMessage = null;
            }
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    private final Runnable mDownloadTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs 5 seconds after a download starts unless success or error removed it. The
            // cancelled message is requeued at the end, so with an otherwise empty queue the same
            // sticker is retried at once.
            cancelCurrentTask();
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    public StickerManager(LivePushActivity activity) {
        this.activity = activity;
        setAvailable(true);
        fileDownloadHelper = new DownloadHelper();
    }

    private void cancelCurrentTask() {
        if (mCurrentDownloadTask != null) {
            Object tag = mCurrentDownloadTask.getTag();
            if (tag instanceof LiveFacePictureMessage) {
                mGiftStickerList.add((LiveFacePictureMessage) tag);
            }
            mCurrentDownloadTask.cancel();
            mCurrentDownloadTask = null;
        }
    }

    private String getFacePicBundlePath(LiveFacePictureMessage message) {
        if (message == null) {
            return "";
        }
        // One folder per bundle id; the trailing slash lets the resource name be appended.
        return CachePaths.getBeautyBundlePath() + message.getBundleId() + "/";
    }

    private String getFacePicBundlePathByName(LiveFacePictureMessage message) {
        return getFacePicBundlePath(message) + message.getResourceName();
    }

    private void handleSticker(LiveFacePictureMessage message) {
        final String bundlePathByName = getFacePicBundlePathByName(message);
        if (FileUtils.isFileExist(bundlePathByName)) {
            if (this.activity != null) {
                this.activity.mRenderPresenter.setEffect(
                        new EffectParam(6, bundlePathByName));
                this.activity.postDelayed(mRetrieveNextMessageRunnable, message.getBundleTime());
            }
            isShowingPkPunishPic = message.isPkPunishPic();
        } else {
            // The temp file is named by the bundle md5 and deleted first, so a partial file from
            // an earlier attempt is not reused.
            final String filePath = CachePaths.getDownloadTempPath() + message.getBundleMd5();
            FileUtils.deleteFileIfExist(filePath);
            cancelCurrentTask();

            mCurrentDownloadTask = fileDownloadHelper.download(new DownloadRequest(message.getBundlePath(), message, filePath));
            // Replaces the helper's previous listener and captures this download's filePath and
            // message.
            fileDownloadHelper.setDownLoadListener(new DownloadHelper.DownloadListener() {

                @Override
                public void onDownloadCanceled(Object tag) {
                    // Only cancelCurrentTask cancels, and its caller (the timeout, a newer
                    // sticker or clear) goes on to the next message by itself.
                    if (activity != null) {
                        StatFacade.onEvent("face pic download canceled", tag);
                    }
                }

                @Override
                public void onDownloadError(Object tag, Throwable e) {
                    if (activity != null) {
                        StatFacade.onEvent("face pic download fail", Logger.getFormattedStackTrace(e));
                        // The failed download is done with: the timeout must not cancel and
                        // requeue it.
                        activity.removeDelayed(mDownloadTimeOutRunnable);
                        mCurrentDownloadTask = null;
                        activity.postDelayed(mRetrieveNextMessageRunnable);
                    }
                }

                @Override
                public void onDownloadProgress(Object tag, int percent) {
                }

                @Override
                public void onDownloadStart(Object tag) {
                }

                @Override
                public void onDownloadSuccess(Object tag) {
                    if (activity != null) {
                        if (tag instanceof LiveFacePictureMessage) {
                            activity.removeDelayed(mDownloadTimeOutRunnable);
                            try {
                                // When the unzip completes, the temp zip is removed, the slot is
                                // freed and the message is applied again; the bundle is now on
                                // disk, so handleSticker takes the display branch.
                                ZipUtils.unZipFile(filePath, getFacePicBundlePath(message), () -> {
                                    Logger.d("ByteDanceRenderPresenter", "onDownLoadSuccess unzip finished " + tag);
                                    FileUtils.deleteFileIfExist(filePath);
                                    mCurrentDownloadTask = null;
                                    setAvailable(true);
                                    LiveFacePictureMessage downloaded = (LiveFacePictureMessage) tag;
                                    applySticker(downloaded);
                                });
                            } catch (Throwable e) {
                                Logger.e("ByteDanceRenderPresenter", "onDownLoadSuccess unzip error" + tag, e);
                                StatFacade.onEvent("face pic unzip fail", Logger.getFormattedStackTrace(e));
                                mCurrentDownloadTask = null;
                                activity.postDelayed(mRetrieveNextMessageRunnable);
                            }
                        }
                    }
                }
            });
            activity.postDelayed(mDownloadTimeOutRunnable, 5000);
        }
    }

    /**
     * 上层传下来的icon,有2种类型：
     * 1.PK惩罚贴图类型：
     * 1.1 从惩罚iconList中取1个作为贴图
     * 1.2 标记当前是PK惩罚贴图
     * 2.其他类型，如礼物贴图
     */
    public final void applySticker(LiveFacePictureMessage message) {
        boolean isPunishIcon = message.isPkPunishPic();
        if (isPunishIcon) {
            // Stored even when it cannot be shown now, so a later punishment sticker replaces an
            // earlier one.
            mPkPunishMessage = message;
        }
        if (isAvailable()) {
            // A gift sticker holds the slot until its timer or download ends. A punishment sticker
            // leaves the slot open, so a following gift can replace it.
            setAvailable(isPunishIcon);
            if (isPunishIcon) {
                // handleSticker runs only once the provider returns its list through this
                // callback.
                PunishProvider.getInstance().getPunishItems(list -> {
                    LiveBundleData coverBundle = null;
                    if (list != null && !list.isEmpty()) {
                        coverBundle = list.get(0);
                    }
                    if (coverBundle != null) {
                        //用贴纸资源列表中的第一个替换消息里给过来的资源；列表为空则不替换
                        message.content.stickId = coverBundle.stickId;
                        message.content.downloadUrl = coverBundle.downloadUrl;
                        message.content.md5 = coverBundle.md5;
                        message.content.name = coverBundle.name;
                    }
                    handleSticker(message);
                });
            } else {
                handleSticker(message);
            }
        } else {
            // Any message that cannot be shown now is queued here, punishment stickers included.
            mGiftStickerList.add(message);
        }
    }

    public void clear() {
        // The cancelled message is requeued and then removed with the rest of the queue.
        // isAvailable and any pending display timer are left as they are.
        cancelCurrentTask();
        mGiftStickerList.clear();
        if (mPkPunishMessage != null) {
            mPkPunishMessage = null;
        }
    }

    public void clearPkPunishMessage() {
        this.mPkPunishMessage = null;
        if (isShowingPkPunishPic) {
            isShowingPkPunishPic = false;
            // The slot is freed only when a punishment sticker is on screen.
            setAvailable(true);
        }
        Logger.w("ByteDanceRenderPresenter", "[clearPkPunishMessage]清除PK惩罚贴纸，isShowingPkPunishPic=" + isShowingPkPunishPic);
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void retrieveFirstMessage() {
        if (!mGiftStickerList.isEmpty()) {
            // Removing index 0 keeps arrival order. The punishment message is not removed below,
            // so it is applied again each time the queue empties, until the timer or
            // clearPkPunishMessage drops it.
            LiveFacePictureMessage liveFacePictureMessage = mGiftStickerList.remove(0);
            Logger.d("ByteDanceRenderPresenter", "[retrieveFirstMessage]还有礼物贴纸，取下一个礼物贴纸：" + liveFacePictureMessage.getBundleName());
            applySticker(liveFacePictureMessage);
        } else if (mPkPunishMessage != null) {
            Logger.i("ByteDanceRenderPresenter", "[retrieveFirstMessage]没有礼物贴纸&有PK贴纸，应用PK贴纸：" + mPkPunishMessage.getBundleName());
            applySticker(mPkPunishMessage);
        } else {
            Logger.w("ByteDanceRenderPresenter", "[retrieveFirstMessage]没有礼物贴纸&没有PK惩罚贴纸，恢复主播原有贴纸(如果有的话)");
            activity.mRenderPresenter.recoverSticker();
        }
    }

    public boolean selectPicWhenPunishing() {
        // True while a punishment sticker is stored, whether or not it is on screen.
        return mPkPunishMessage != null;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
}
