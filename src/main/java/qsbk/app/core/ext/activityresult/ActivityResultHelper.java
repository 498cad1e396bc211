/*
 * An eager singleton whose init receives the Application and keeps no reference to it.
 */
package qsbk.app.core.ext.activityresult;

import android.app.Application;

/**
 * 页面结果回调的注册入口。
 */
public class ActivityResultHelper {

    private static final ActivityResultHelper sInstance = new ActivityResultHelper();

    public static ActivityResultHelper getInstance() {
        return sInstance;
    }

    public void init(Application application) {
    }
}
