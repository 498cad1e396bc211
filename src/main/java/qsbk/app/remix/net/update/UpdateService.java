/*
 * Downloads an update APK in a started service and hands it to the system installer. The static
 * startService guards against concurrent runs with a shared flag, onStartCommand reads the URL and
 * starts Downloader, and the listener's callbacks are posted as messages to a Handler. The Handler
 * updates the progress notification, launches installation on success or toasts on failure, and in
 * both end cases stops the service and clears the flag.
 */
package qsbk.app.remix.net.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import qsbk.app.remix.R;

import app.common.ToastUtils;
import app.common.Logger;
import app.common.FileUtils;
import app.common.NotificationUtils;

import app.remix.StoragePaths;

import app.NotificationHelper;

import download.Downloader;
import download.DownloadListener;

public class UpdateService extends Service {
    /**
     * Shared between the static entry point and the running instance: set when a start is
     * requested and cleared on success, failure or a start error, so while it stays true further
     * requests are dropped.
     */
    private static volatile boolean isUpgrading;

    public static final String SERVICE_ACTION = "com.kklink.yuexia.service.versionupdate";
    public static final String APK_URL = "apk_url";
    private static final String TAG = "UpdateService";

    private String mApkUrl;

    private final int MSG_LOADING = 1;
    private final int MSG_LOAD_SUCCESS = 2;
    private final int MSG_LOAD_FAILED = 3;
    /**
     * Highest percentage shown so far; the notification is redrawn only when a larger value
     * arrives, so repeated callbacks at 37 produce one update.
     */
    private int mLastProgress = 0;

    private final String mApkFileName = "Remix.apk";

    /**
     * The same path is deleted before download, written by Downloader under the storage root with
     * the fixed file name, and passed to the installer.
     */
    private final String mApkFileLocalPath = StoragePaths.getRoot() + "/" + mApkFileName;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MSG_LOADING:
                        int progress = msg.arg1;
                        if (progress > mLastProgress) {
                            displayNotificationMessage(progress);
                            mLastProgress = progress;
                        }
                        break;
                    case MSG_LOAD_SUCCESS:
                        NotificationUtils.cancelNotification(NotificationHelper.ID_UPDATE_PROGRESS);

                        // 跳到系统安装
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Logger.d(TAG, mApkFileLocalPath);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri uri = FileProvider.getUriForFile(UpdateService.this.getApplicationContext(), getPackageName() + ".fileProvider", new File(mApkFileLocalPath));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            } else {
                                intent.setDataAndType(Uri.fromFile(new File(mApkFileLocalPath)), "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            startActivity(intent);
                        } catch (Throwable e) {
                            Logger.e(TAG, "jump to install failed", e);
                            ToastUtils.Short(getString(R.string.net_download_fail), false);
                        }
                        // Clearing the flag after the service stops lets a later startService
                        // begin a new download.
                        stopSelf();
                        isUpgrading = false;
                        break;
                    case MSG_LOAD_FAILED:
                        ToastUtils.Short(getString(R.string.net_download_fail), false);
                        stopSelf();
                        isUpgrading = false;
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void displayNotificationMessage(int progress) {
        Logger.d(TAG, "displayNotificationMessage " + progress);
        NotificationHelper.instance().showNotification(getApplicationContext(), "update_progress", getString(R.string.net_update_processing), getString(R.string.net_current_process, progress), progress, System.currentTimeMillis(), null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here and ends in the catch, which stops the service and clears
            // the flag just as a failed download does.
            mApkUrl = intent.getStringExtra(APK_URL);
            downLoadApk();

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            isUpgrading = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载apk包
     */
    private void downLoadApk() {
        Logger.d(TAG, "download start...");
        final Downloader downloader = new Downloader(mApkUrl);
        downloader.addDownloadListener(new DownloadListener() {
            @Override
            public void onFailed(String url, String errorMsg) {
                Logger.d(TAG, "onFailed " + url + " " + errorMsg);
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }

            @Override
            public void onProgress(String url, int progress, int size) {
                // The product is computed in long so large files don't overflow int: 30,000,000
                // bytes times 100 exceeds Integer.MAX_VALUE. size must be positive, as a zero size
                // throws ArithmeticException in this callback.
                int percentage = (int) (((long) progress) * 100 / size);
                Logger.d(TAG, "onProgress " + url + " " + progress + "/" + size + " -> " + percentage);
                sendMsg(MSG_LOADING, percentage);
            }

            @Override
            public void onSuccess(String url) {
                Logger.d(TAG, "onSuccess " + url);
                sendMsg(MSG_LOAD_SUCCESS, 0);
            }
        });
        // Removing a leftover APK first keeps the installer from reading an older file at the same
        // path.
        FileUtils.deleteFileIfExist(mApkFileLocalPath);
        downloader.downLoad(StoragePaths.getRoot(), mApkFileName);
    }

    public static boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * msg工具方法
     */
    private void sendMsg(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        mHandler.sendMessage(msg);
    }

    /**
     * Empty URLs are ignored; the flag is set right after the start request, before the service
     * runs, so calls arriving in between are dropped too.
     */
    public static void startService(Context context, String apkDownloadUrl) {
        if (TextUtils.isEmpty(apkDownloadUrl)) {
            return;
        }

        Logger.d(TAG, "isUpgrading: " + isUpgrading);

        if (!UpdateService.isUpgrading()) {
            Intent serviceIntent = new Intent(context, UpdateService.class);
            serviceIntent.setAction(UpdateService.SERVICE_ACTION);
            serviceIntent.putExtra(UpdateService.APK_URL, apkDownloadUrl);
            context.startService(serviceIntent);
            UpdateService.isUpgrading = true;
        }
    }

}
