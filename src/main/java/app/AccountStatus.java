/*
 * Answers account and playback questions for other modules, and opens the login, go-live and
 * user-search pages. The playback checks test the class of the page AppRuntime last saw resumed.
 * They therefore reflect whichever page most recently came to the front, not whether it is visible
 * now. Login state and logout go straight to the AccountManager singleton.
 */
package app;

import android.app.Activity;
import android.content.Intent;

import app.common.AppRuntime;
import app.common.NetworkMonitor;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.ovo.OvoBaseActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import router.ARouterManager;

/**
 * 账号与当前播放状态的查询。
 */
public class AccountStatus {

    public static boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    public static void logout() {
        AccountManager.getInstance().logout();
    }

    /**
     * 正在看直播（前台是观看页）
     */
    public static boolean isStreamPlaying() {
        // Before any page has resumed the attached activity is null, and instanceof then yields
        // false.
        return AppRuntime.getInstance().getAttachedActivity() instanceof LivePullActivity;
    }

    /**
     * 正在 1v1 视频通话
     */
    public static boolean isOvoVideoChatting() {
        return AppRuntime.getInstance().getAttachedActivity() instanceof OvoBaseActivity;
    }

    /**
     * 正在开播
     */
    public static boolean isVideoLiving() {
        return AppRuntime.getInstance().getAttachedActivity() instanceof LivePushActivity;
    }

    /**
     * 当前走移动数据网络
     */
    public static boolean isUseMobileTraffic() {
        return NetworkMonitor.getInstance().isMobileAvailable();
    }

    /**
     * 登录，结果回到 activity 的 onActivityResult(requestCode)
     */
    public static void toLogin(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /**
     * 开播：进入开播封面页
     */
    public static void toStartLive(Activity activity) {
        // Navigation goes by route path, so the target page is found from the router's table
        // rather than by class.
        ARouterManager.getInstance().build("/live/cover").navigation(activity);
    }

    public static void toSearchUser(Activity activity) {
        ARouterManager.getInstance().build("/user/search").navigation(activity);
    }
}
