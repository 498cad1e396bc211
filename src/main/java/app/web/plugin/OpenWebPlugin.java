/*
 * Handles the open_web bridge model for web pages. Action activity opens the URL in the app's
 * full-screen or regular web activity, and external_browser hands the URL to the system through an
 * ACTION_VIEW intent. Both actions need a current activity from the bridge and do nothing without
 * one. Launch errors are printed, not reported back, and the callback is never called.
 */
package app.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;

import app.common.NumberUtils;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;

import app.web.JsPlugin;

/**
 * 打开web activity
 */
public class OpenWebPlugin extends JsPlugin {

    @Keep
    public static final String MODEL = "open_web";
    @Keep
    private static final String ACTION_OPEN_WEB = "activity";
    @Keep
    private static final String ACTION_OPEN_EXTERNAL_BROWSER = "external_browser";

    @Override
    public void exec(String action, JSONObject args, Callback cb) {
        if (ACTION_OPEN_WEB.equals(action)) {
            Activity activity = mBridge.getCurActivity();
            if (activity != null) {
                // transparent is true only when the arg is explicitly 0; a missing arg defaults to
                // 1, which means the regular WebActivity.
                boolean transparent = args.optInt("transparent", 1) == 0;
                String url = args.optString("url");
                // timeout comes from the URL's own query string, so "...?timeout=5000" gives 5000,
                // with 0 passed as the fallback. Only the regular activity receives it.
                long timeout = NumberUtils.toLong(Uri.parse(url).getQueryParameter("timeout"), 0);
                try {
                    if (transparent) {
                        FullScreenWebActivity.launch(activity, url);
                    } else {
                        WebActivity.launch(activity, url, timeout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (ACTION_OPEN_EXTERNAL_BROWSER.equals(action)) {
            Activity activity = mBridge.getCurActivity();
            if (activity != null) {
                String url = args.optString("url");
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the viewer start in its own task rather than this activity's.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
