/*
 * Reacts to connectivity broadcasts only when the active network type changes: it may warn about
 * mobile data during stream playback, and on any change to a usable network it refreshes domains
 * and checks gift resources.
 */
package qsbk.app.remix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qsbk.app.remix.R;

import app.common.AppRuntime;
import app.common.Logger;
import app.common.NetworkMonitor;
import app.common.GiftResSync;
import app.common.ToastUtils;

import app.remix.DomainManager;

import app.AccountStatus;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final int NO_CONNECTION_TYPE = -1;
    /**
     * Static so the last type persists across broadcasts for the process lifetime; starting at -1
     * makes the first connected broadcast count as a change, and a loss of connection only records
     * -1.
     */
    private static int sLastType = NO_CONNECTION_TYPE;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        int type = NO_CONNECTION_TYPE;
        if (activeNetInfo != null) {
            // 用于获取最近活跃的网络信息
            type = activeNetInfo.getType(); // 获取网络类型
        }

        if (sLastType != type) {
            sLastType = type;
            {
                String networkType = NetworkMonitor.getInstance().getNetworkDetailType();
                // The warning needs a non-WiFi detail type, an available network, the app in the
                // foreground and a stream playing.
                if (networkType != null && !networkType.equals("WiFi")) {
                    if (NetworkMonitor.getInstance().isNetworkAvailable() && !AppRuntime.getInstance().isAppRunInBackground()) {
                        if (AccountStatus.isStreamPlaying()) {
                            ToastUtils.Short(R.string.netstate_mobile);
                        }
                    }
                }
            }

            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                Logger.d("net work avaliable");
                DomainManager.refreshDomain(context);
                GiftResSync.checkUpdate();
            }
        }
    }

}
