package app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
     * 当前走移动数据网络
     */
    public static boolean isUseMobileTraffic() {
        ConnectivityManager cm = (ConnectivityManager) AppRuntime.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
