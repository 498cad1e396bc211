/*
 * Implements press-back-twice-to-exit. A first back press shows a hint and records its time. A
 * second press within two seconds, or any press with clean set, flushes image memory caches and
 * stats and closes the live overlay. Half a second later it ends the process, or finishes or
 * backgrounds the activity.
 */
package app;

import com.facebook.drawee.backends.pipeline.Fresco;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.ovo.OvoHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;

import app.common.AppRuntime;
import app.common.ReviewChecker;
import app.common.ToastUtils;
import app.stats.StatFacade;

public class AppExitHelper {
    private long firstClickTime = 0L;
    private static AppExitHelper INSTANCE;

    private AppExitHelper() {
    }

    public synchronized static AppExitHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppExitHelper();
        }
        return INSTANCE;
    }

    public void onBackPressed(final BaseActivity activity) {
        onBackPressed(activity, false);
    }

    public void onBackPressed(final BaseActivity activity, final boolean clean) {
        long currentTimeMillis = System.currentTimeMillis();
        // firstClickTime starts at 0, so the first press always shows the hint; e.g. presses at 0
        // ms and 1500 ms exit, while a second press at 2500 ms shows the hint again and restarts
        // the window.
        if (currentTimeMillis - firstClickTime > 2000 && !clean) {
            ToastUtils.Short(R.string.app_exit_hint);
            firstClickTime = currentTimeMillis;
        } else {
            Fresco.getImagePipeline().clearMemoryCaches();
            StatFacade.forceReport();//强制上报所有日志

            // 关闭悬浮窗
            LiveOverlayWindowManager.getInstance().dismiss();

            AppRuntime.getInstance().getHandler().postDelayed(() -> {
                // While the app is restarting, or once the activity is no longer active, the
                // process is ended instead of finishing the activity.
                if (AppRuntime.getInstance().isRestart()) {
                    System.exit(0);
                    return;
                }

                if (!AppRuntime.isActive(activity)) {
                    System.exit(0);
                    return;
                }

                // 重置检查时间
                ReviewChecker.sLastCheckTime = 0;
                System.gc();

                //如果是在线主播则不销毁，退到后台。
                if (OvoHelper.isOnlineAnchor()) {
                    activity.moveTaskToBack(true);
                }else{
                    activity.finish();
                }

            }, 500);
        }
    }
}
