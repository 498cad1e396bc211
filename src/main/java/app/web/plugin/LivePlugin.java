/*
 * JS bridge plugin that opens a live room from web pages. open_live and open_audio read the same
 * uid, platform_id and source fields and differ only in the mode string passed to the user info
 * provider's toLive, which is empty for live and "audio" for audio.
 */
package app.web.plugin;

import android.app.Activity;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;

import app.common.AppRuntime;
import app.web.JsPlugin;

public class LivePlugin extends JsPlugin {
    public static final String MODEL = "live";
    private static final String ACTION_OPEN_LIVE = "open_live";
    private static final String ACTION_OPEN_AUDIO = "open_audio";

    @Override
    public void exec(String action, JSONObject data, Callback callBack) {
        if (ACTION_OPEN_LIVE.equals(action)) {
            Activity activity = mBridge.getCurActivity();
            // Nothing happens without a current activity or a data object, and the web callback is
            // never answered.
            if (activity != null && data != null) {
                try {
                    // getString and getLong throw when a field is missing or cannot be converted,
                    // so an incomplete payload ends in the catch and no room opens.
                    String uid = data.getString("uid");
                    String platform = data.getString("platform_id");
                    long source = data.getLong("source");

                    AppRuntime.getInstance().getUserInfoProvider().toLive(activity, uid, platform, source, "");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else if (ACTION_OPEN_AUDIO.equals(action)) {
            Activity activity = mBridge.getCurActivity();
            if (activity != null && data != null) {
                try {
                    String uid = data.getString("uid");
                    String platform = data.getString("platform_id");
                    long source = data.getLong("source");

                    AppRuntime.getInstance().getUserInfoProvider().toLive(activity, uid, platform, source, "audio");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
