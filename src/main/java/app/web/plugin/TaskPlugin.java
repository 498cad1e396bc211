/*
 * Handles the task bridge model: action open_task starts the user task screen by class name from
 * the current activity. Any failure, including a null activity, is caught and printed.
 */
package app.web.plugin;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;

import app.web.JsPlugin;

public class TaskPlugin extends JsPlugin {

    @Keep
    public static final String MODEL = "task";

    @Keep
    public static final String ACTION_OPEN_TASK = "open_task";

    @Override
    public void exec(String action, JSONObject args, Callback cb) {
        Activity activity;
        try {
            activity = mBridge.getCurActivity();
            if (ACTION_OPEN_TASK.equals(action)) {
                Intent intent = new Intent();
                // The target is named by a string, so a class not present at that name fails only
                // at run time, and the catch below handles it.
                intent.setClassName(activity, "qsbk.app.live.ui.task.UserTaskActivity");
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

    }
}
