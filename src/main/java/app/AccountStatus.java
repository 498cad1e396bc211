package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.ovo.OvoHelper;

import app.common.AppRuntime;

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
     * A one-to-one call screen is open.
     */
    public static boolean isOvoVideoChatting() {
        return OvoHelper.hasAttachedActivity();
    }

    /**
     * The screen in front is a live room.
     */
    public static boolean isVideoLiving() {
        return AppRuntime.getInstance().getAttachedActivity() instanceof LiveBaseActivity;
    }

    /**
     * 当前走移动数据网络
     */
    public static boolean isUseMobileTraffic() {
        ConnectivityManager cm = (ConnectivityManager) AppRuntime.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
