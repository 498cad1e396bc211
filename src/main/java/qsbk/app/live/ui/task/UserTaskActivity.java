/*
 * Opens the user task page for one task category and waits for its result. launch puts the int
 * type under EXTRA_TYPE and starts the page with the caller's request code.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * 用户任务页；type 为打开的任务分类。
 */
public class UserTaskActivity extends BaseActivity {

    /**
     * The category is stored as an int extra under this key, so readers have to fetch it as an
     * int.
     */
    public static final String EXTRA_TYPE = "type";

    public static void launch(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, UserTaskActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_task_activity;
    }
}
