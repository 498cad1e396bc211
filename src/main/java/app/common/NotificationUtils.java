/*
 * Wraps the system NotificationManager, always taken from the app-wide context held by AppRuntime,
 * to cancel one or all posted notifications, and reports whether the app may post notifications.
 * The cancel helpers log first and catch any Throwable, so callers never see a failure. The
 * permission check answers true whenever it cannot decide.
 */
package app.common;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    public static final String TAG = "NotificationUtils";

    /**
     * 取消指定通知
     *
     */
    public static void cancelNotification(int hashCode) {
        // The id must match the one the notification was posted with. The int overload of cancel
        // only matches notifications posted with a null tag.
        Logger.d(TAG, "cancel notification " + hashCode);
        try {
            getNotificationManager().cancel(hashCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager is looked up again on each call rather than cached, and relies on AppRuntime
     * already holding an app context.
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) AppRuntime.getInstance().getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 检测是否允许发送通知
     *
     */
    public static boolean isNotificationAllow(Context context) {
        // A null context is treated as allowed rather than as an error.
        if (null == context) {
            return true;
        }

        // From API 24 (N), the compat library answers directly. Older versions read the app-op
        // through reflection below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        Context appContext = context.getApplicationContext();
        AppOpsManager appOpsManager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo applicationInfo = appContext.getApplicationInfo();
        String pkg = appContext.getPackageName();
        int uid = applicationInfo.uid;
        try {
            Class appOpsCls = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsCls.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            // OP_POST_NOTIFICATION is a static int field, so the object passed to get is ignored.
            Field opPostNotificationField = appOpsCls.getDeclaredField(OP_POST_NOTIFICATION);
            int value = (Integer) opPostNotificationField.get(Integer.class);
            // Only MODE_ALLOWED counts as permitted. For example, MODE_IGNORED returns false.
            return ((Integer) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any reflection failure, such as a missing method or field, falls through to true.
        return true;
    }

    /**
     * 取消所有通知
     *
     */
    public void cancelAllNotification() {
        // Unlike the static cancel, this needs a NotificationUtils instance. A failure from
        // cancelAll is only printed.
        Logger.d(TAG, "cancel all notification");
        try {
            getNotificationManager().cancelAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
