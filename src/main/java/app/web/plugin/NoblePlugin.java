/*
 * JS bridge plugin whose open_noble action starts the noble activity by class name from the
 * current activity; other actions are ignored and the callback is never used.
 */
package app.web.plugin;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;

import app.web.JsPlugin;

/**
 * 贵族专用插件
 */
public class NoblePlugin extends JsPlugin {
    public static final String MODEL = "noble";
    public static final String ACTION_OPEN_NOBLE = "open_noble";

    @Override
    public void exec(String action, JSONObject data, Callback callBack) {
        // Any failure, such as no current activity or a class that cannot be resolved, is caught
        // and printed.
        try {
            Activity activity = mBridge.getCurActivity();
            if (ACTION_OPEN_NOBLE.equals(action)) {
                Intent intent = new Intent();
                intent.setClassName(activity, "qsbk.app.live.ui.noble.NobleActivity");
                activity.startActivity(intent);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }
}
