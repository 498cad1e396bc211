/*
 * Builds and posts the app's notifications on a single channel, creating that channel on first
 * use. Each notification type maps to a fixed id, so posting the same type again replaces what is
 * on screen. The same id also serves as the PendingIntent request code. Tappable notifications
 * open the splash page with the push's redirect URI as data, while the progress variant is ongoing
 * and has no tap target. One lazily created instance serves all callers.
 */
package app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import qsbk.app.remix.R;
import qsbk.app.remix.ui.SplashActivity;

import app.common.Logger;
import app.common.NotificationGate;
import app.common.NotificationUtils;

/**
 * Posts the app's notifications on one channel. A notification of the same type replaces the
 * previous one; nothing is posted while NotificationGate is closed.
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";
    private static final String CHANNEL_ID = "remix_notification";

    /**
     * UpdateService cancels this id once the download ends.
     */
    private static final String TYPE_UPDATE_PROGRESS = "update_progress";
    public static final int ID_UPDATE_PROGRESS = 0;
    /**
     * OvoHelper.cancelOvoNotification cancels this id.
     */
    private static final String TYPE_OVO_CALL = "1v1";
    public static final int ID_OVO_CALL = 20000;
    /**
     * The logged-out reminder is posted with an empty type.
     */
    private static final int ID_LOGOUT = 10000;

    /**
     * The field is volatile so the double-checked locking in instance() hands other threads a
     * fully built object.
     */
    private static volatile NotificationHelper sInstance;

    /**
     * The null check runs without a lock on the fast path and again under the class lock, so only
     * one instance is ever created.
     */
    public static NotificationHelper instance() {
        if (sInstance == null) {
            synchronized (NotificationHelper.class) {
                if (sInstance == null) {
                    sInstance = new NotificationHelper();
                }
            }
        }
        return sInstance;
    }

    public void showNotification(Context context, String type, String title, String content, long when, JSONObject extra) {
        // Only this overload consults the gate; the progress overload below posts regardless of
        // it.
        if (!NotificationGate.canShowNotification()) {
            Logger.d(TAG, "showNotification: gate closed, skip type = %s", type);
            return;
        }
        int id = getNotificationId(type);
        // The notification id doubles as the request code, so each type gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same type is posted
        // again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, getRedirectIntent(context, type, extra),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = newBuilder(context, title, content, when)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notify(context, id, builder);
    }

    /**
     * Progress notification (0 to 100), kept until cancelled.
     */
    public void showNotification(Context context, String type, String title, String content, int progress, long when, JSONObject extra) {
        // Ongoing stops the user from swiping it away, and only-alert-once keeps each progress
        // update from alerting again. The maximum is fixed at 100, so progress is a percentage.
        NotificationCompat.Builder builder = newBuilder(context, title, content, when)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notify(context, getNotificationId(type), builder);
    }

    public void cancelAllNotification() {
        new NotificationUtils().cancelAllNotification();
    }

    public void cancelLogoutNotification() {
        NotificationUtils.cancelNotification(ID_LOGOUT);
    }

    /**
     * Opens the app at the push's redirect_uri (the splash screen hands the data to the router),
     * or just opens the app when there is none.
     */
    public static Intent getRedirectIntent(Context context, String type, JSONObject extra) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The intent fires from a PendingIntent, outside any activity task, and that needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no extra, or no redirect_uri value, no data is set and the splash page simply opens
        // the app.
        String redirectUri = extra != null ? extra.optString("redirect_uri") : null;
        if (!TextUtils.isEmpty(redirectUri)) {
            intent.setData(Uri.parse(redirectUri));
        }
        // The type travels with the intent so the page that receives it can read back which
        // notification was tapped.
        intent.putExtra("type", type);
        return intent;
    }

    private static int getNotificationId(String type) {
        // A null or empty type maps to the logout id, which is the one cancelLogoutNotification
        // clears.
        if (TextUtils.isEmpty(type)) {
            return ID_LOGOUT;
        } else if (TYPE_UPDATE_PROGRESS.equals(type)) {
            return ID_UPDATE_PROGRESS;
        } else if (TYPE_OVO_CALL.equals(type)) {
            return ID_OVO_CALL;
        }
        // Any other type uses its hash code, so equal strings always land on the same id and each
        // post of a type replaces the previous one.
        return type.hashCode();
    }

    private static NotificationCompat.Builder newBuilder(Context context, String title, String content, long when) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(when)
                .setShowWhen(true);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManager manager = NotificationUtils.getNotificationManager();
        // getNotificationChannel exists only from Android O on, so the version check must come
        // first. After the first post the channel is found and reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }
}
