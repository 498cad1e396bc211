/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. It asks
 * again on every call, using the application context. A network counts only when it is connected;
 * a missing service or no active network reads as offline.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络状态，取自系统的 ConnectivityManager。
 */
public class NetworkMonitor {

    private static final NetworkMonitor sInstance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return sInstance;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppRuntime.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // Other connected types, such as Ethernet, make both this check and isMobileAvailable
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "WiFi"，移动网络时为其子类型名（如 "LTE"），无网络时为 null。
     */
    public String getNetworkDetailType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Any connected type other than Wi-Fi returns getSubtypeName(), so the result is not
        // limited to mobile links.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : info.getSubtypeName();
    }
}
