/*
 * Runs a task on the UI thread through AppRuntime.
 */
package thread;

import app.common.AppRuntime;

/**
 * 线程切换
 */
public class ThreadUtils {

    /**
     * 在主线程执行：已在主线程时立即执行
     */
    public static void runInMain(Runnable runnable) {
        AppRuntime.getInstance().runOnUiThread(runnable);
    }
}
