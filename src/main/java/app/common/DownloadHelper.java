/*
 * Starts file downloads through OkDownload and relays their lifecycle to one caller-set
 * DownloadListener, identifying each download by the tag from its DownloadRequest. Every task
 * enqueued by an instance shares the single fileDownloadListener. That listener logs each event
 * and forwards start, progress, success, error and cancel, while connect, warn and retry are only
 * logged. The listener field is read at callback time, so it may be set or replaced after
 * download(), and while it is null events are dropped.
 */
package app.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    private DownloadListener mDownLoadListener;
    private final DownloadListener3 fileDownloadListener = new DownloadListener3() {

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalOffset) {
            Logger.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            Logger.d(TAG, "progress " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                // Percent is computed in float: 512 of 2048 bytes gives 25. A zero totalLength
                // yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                mDownLoadListener.onDownloadProgress(task.getTag(), (int) (currentOffset * 100.0f / totalLength));
            }
        }

        @Override
        public void error(@NonNull DownloadTask task, @NonNull Exception e) {
            Logger.d(TAG, "error " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadError(task.getTag(), e);
            }
        }

        @Override
        public void warn(@NonNull DownloadTask task) {
            Logger.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void started(@NonNull DownloadTask task) {
            Logger.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadStart(task.getTag());
            }
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            Logger.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void completed(@NonNull DownloadTask task) {
            Logger.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadSuccess(task.getTag());
            }
        }

        @Override
        public void canceled(@NonNull DownloadTask task) {
            Logger.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadCanceled(task.getTag());
            }
        }
    };

    /**
     * @return {@link DownloadTask}
     */
    public DownloadTask download(DownloadRequest request) {
        // A null request or an empty URL returns null without creating a task.
        if (request == null || TextUtils.isEmpty(request.url)) {
            return null;
        }
        // A missing listener is only logged; the download still runs, but no events are reported.
        if (mDownLoadListener == null) {
            Logger.e(TAG, "no progress listener set");
        }
        if (Logger.LOGGABLE) {
            Util.enableConsoleLog();
        }
        DownloadTask task = null;
        try {
            File file = new File(request.path);
            // The path is split into parent directory and file name. The task uses one connection,
            // progress callbacks at most every 5000 ms and priority 100. passIfAlreadyCompleted is
            // false, so an already finished file is downloaded again rather than reported complete
            // at once.
            DownloadTask.Builder builder = new DownloadTask.Builder(request.url, file.getParent(), file.getName())
                    .setMinIntervalMillisCallbackProcess(5000)
                    .setConnectionCount(1)
                    .setPassIfAlreadyCompleted(false)
                    .setPriority(100);
            task = builder.build();
            task.cancel();
            task.setTag(request.tag);
            task.enqueue(fileDownloadListener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return task;
    }


    public void setDownLoadListener(DownloadListener listener) {
        mDownLoadListener = listener;
    }

    /**
     * 下载进度监听
     */
    public static class DownloadListener {
        //下载开始
        public void onDownloadStart(Object tag) {
        }

        //下载进度更新
        public void onDownloadProgress(Object tag, int progress) {
        }

        //下载完成
        public void onDownloadSuccess(Object tag) {
        }

        //下载错误处理
        public void onDownloadError(Object tag, Throwable e) {
        }

        //下载取消
        public void onDownloadCanceled(Object tag) {
        }
    }
}
