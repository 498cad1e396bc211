/*
 * Runs uploads one at a time on a single background thread through a fixed chain of interceptors:
 * token fetch, compression, then the server step. newCall queues a task and starts the worker if
 * it is not running. The worker takes tasks in order, drives doInterceptor, and waits on a
 * TaskLatch sized to the chain until every step continues or the task's timeout passes. The
 * outcome is read back from the task's tag fields and delivered to its UploadListener through the
 * main-thread handler. cancelAll empties the queue and stops the worker.
 */
package qsbk.app.core.upload;

import latch.TaskLatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.common.AppRuntime;
import app.common.Logger;
import app.common.ToastUtils;

import thread.ThreadUtils;

/**
 * 上传管理中心
 */
public class UploadManager {
    public static final String TAG = "UploadManager";
    /**
     * Threshold in bytes, 10,000,000, for the large-image toast in newCall.
     */
    public static final long SIZE_10_M = 10000000L;

    /**
     * 上传队列，FIFO
     */
    private final LinkedBlockingQueue<UploadTask> mQueue = new LinkedBlockingQueue<>();
    /**
     * 上传递进拦截器
     */
    private final List<UploadInterceptor> mInterceptors = new ArrayList<>();
    /**
     * 线程池
     */
    private ExecutorService mExecutor;
    /**
     * 主动退出标记
     */
    private boolean mQuit = false;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile UploadManager mInstance;

    /**
     * 单实例
     */
    public static UploadManager getInstance() {
        if (mInstance == null) {
            synchronized (UploadManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadManager();
                }
            }
        }

        return mInstance;
    }

    private UploadManager() {
        // Order matters: doInterceptor walks this list by index, so compression runs after the
        // token fetch and before the server step.
        mInterceptors.add(new UploadTokenGetInterceptor());
        mInterceptors.add(new UploadCompressInterceptor());
        mInterceptors.add(new UploadServerInterceptor());
    }

    /**
     * 拦截器链处理
     *
     * @param index    拦截器下标
     * @param counter  拦截器计数器
     * @param task     上传任务
     */
    private void doInterceptor(int index, TaskLatch counter, UploadTask task) {
        Logger.d(TAG, "doInterceptor[" + index + "] " + task.path);
        // Past the last interceptor nothing more runs; by then each interceptor's onContinue has
        // counted the latch down once.
        if (index < mInterceptors.size()) {
            UploadInterceptor interceptor = mInterceptors.get(index);
            interceptor.process(task, new UploadInterceptorCallback() {

                @Override
                public void onContinue(UploadTask task) {
                    // Counting down before recursing makes the count reflect finished steps even
                    // if a later step never calls back.
                    counter.countDown();
                    doInterceptor(index + 1, counter, task);
                }

                @Override
                public void onInterrupt(Throwable e) {
                    // The tag holds the failure message (the exception's name when it has none), and
                    // extraTag holds the code when there is one. The worker thread reads both after
                    // await returns.
                    task.setTag(e == null ? new UploadException("No message.")
                            : e.getMessage() != null ? e.getMessage() : e.toString());
                    if (e instanceof UploadException) {
                        task.setExtraTag(((UploadException) e).getCode());
                    }
                    //中断整个拦截器链
                    counter.cancel();
                }
            });
        }
    }

    /**
     * 结束已有任务
     */
    public void cancelAll() {
        // Stopping the worker interrupts a task already taken (it is reported as failed); the
        // next newCall starts a new worker.
        mQueue.clear();
        mQuit = true;
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    /**
     * 是否在上传
     */
    public boolean isUploading() {
        // Counts only queued tasks; the worker has already removed the task it is running, so this
        // is false while the last task is still in progress.
        return !mQueue.isEmpty();
    }

    /**
     * 开启一个上传任务
     */
    public void newCall(UploadTask task) {
        if (task != null) {
            if (task.type == UploadTask.UploadType.IMAGE) {
                File f = new File(task.getPath());
                // Integer division: 12,000,000 bytes gives 1 and shows the toast, while 9,999,999
                // gives 0. getPath still reads the original file here because compressPath is not
                // set yet.
                if (task.isCompress() && f.length() / SIZE_10_M >= 1) {
                    //图片超过10M时提示
                    ThreadUtils.runInMain(() ->
                            ToastUtils.Short("上传图片超过10M，会压缩后再上传"));
                }
            }
            // The queue is built without a capacity, so offer fails only once Integer.MAX_VALUE
            // tasks are waiting.
            if (!mQueue.offer(task)) {
                //入队失败，通知用户
                UploadListener callback = task.getUploadListener();
                if (callback != null) {
                    callback.onFailed(-1, "上传队列已满，请稍候");
                }
            }
        }

        // Runs even when task is null, so such a call can restart a stopped worker for tasks
        // already queued.
        if (!mQueue.isEmpty() && (mExecutor == null || mExecutor.isShutdown())) {
            //当开始线程结束退出时，重新拉起线程
            start();
        }
    }

    public void start() {
        if (mExecutor == null || mExecutor.isShutdown()) {
            // A single named thread keeps tasks strictly sequential, which the fixed temp file of
            // the compression step relies on.
            mExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "UploadThread"));
        }

        //清除上传关闭标记
        mQuit = false;
        // One task at a time: the loop blocks in take() until a task is queued, then waits for its
        // whole chain before taking the next.
        // A loop of an executor stopped by cancelAll() ends even if a later start() cleared mQuit.
        final ExecutorService executor = mExecutor;
        executor.execute(() -> {
            while (!mQuit && !executor.isShutdown()) {
                try {
                    final UploadTask task = mQueue.take();
                    Logger.d(TAG, "queue take task[" + task.type + "] " + task.path);
                    final UploadInterceptorCallback callback = new UploadInterceptorCallback() {
                        @Override
                        public void onContinue(UploadTask task) {
                            // Results go to the listener through the main-thread handler; clearing
                            // the listener afterwards makes a task report at most once.
                            AppRuntime.getInstance().getHandler().post(() -> {
                                UploadListener uploadListener = task.getUploadListener();
                                if (uploadListener != null) {
                                    uploadListener.onSuccess(task.getUploadResult());
                                    task.setUploadListener(null);
                                }
                            });
                        }

                        @Override
                        public void onInterrupt(Throwable e) {
                            AppRuntime.getInstance().getHandler().post(() -> {
                                UploadListener uploadListener = task.getUploadListener();
                                if (uploadListener != null) {
                                    uploadListener.onFailed(e instanceof
                                            UploadException ?
                                            ((UploadException) e).getCode() : -1, e.getMessage());
                                    task.setUploadListener(null);
                                }
                            });
                        }
                    };
                    // One count per interceptor; the latch reaches zero only when every step has
                    // called onContinue.
                    TaskLatch taskLatch = new TaskLatch(mInterceptors.size());
                    try {
                        doInterceptor(0, taskLatch, task);
                        // 超时判断，单位：秒
                        taskLatch.await(task.getTimeout(),
                                TimeUnit.SECONDS);
                        // A count left above zero after the wait is reported as a timeout; an
                        // image task with no timeout set waits 60 seconds.
                        if (taskLatch.getCount() > 0) {
                            callback.onInterrupt(new UploadException("The interceptor processing timed out."));
                        } else if (task.getTag() != null) {
                            int code = -1;
                            Object extraTag = task.getExtraTag();
                            if (extraTag instanceof Integer) {
                                code = (int) extraTag;
                            }
                            callback.onInterrupt(new UploadException(code, task.getTag().toString()));
                        } else {
                            callback.onContinue(task);
                        }
                    } catch (Exception e) {
                        // Exceptions from the chain or from await, including the interrupt sent by
                        // cancelAll's shutdownNow, are reported as a failure.
                        callback.onInterrupt(e);
                    }
                } catch (Throwable e) {
                    // Anything else, such as an interrupted take(), is only logged, and the loop
                    // re-checks mQuit and shutdown before waiting again.
                    Logger.e(TAG, "queue poll error", e);
                }
            }
        });
    }
}
