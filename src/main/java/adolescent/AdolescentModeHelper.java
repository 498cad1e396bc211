/*
 * Switches the app into adolescent mode on the server's request. It shows the optional server
 * message, sets the mode flag, then opens that mode's video list.
 */
package adolescent;

import android.app.Activity;
import android.text.TextUtils;

import app.AccountManager;
import app.common.ToastUtils;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;

/**
 * 青少年模式
 */
public class AdolescentModeHelper {

    /**
     * 提示服务器原因，打开青少年模式并进入其首页
     */
    public static void toAdolescent(Activity activity, String message) {
        // A null or empty message only skips the toast; the mode switch and launch still happen.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.Short(message);
        }
        // The flag is set before the launch, so the opened page already finds the mode on.
        AccountManager.getInstance().setAdolescentMode(true);
        AdolescentVideoListActivity.launch(activity);
    }
}
