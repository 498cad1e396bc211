/*
 * Shows a toast from any context and keeps the last toast and its text in statics, so a repeat of
 * the same text can replace it.
 */
package pe;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 显示：可选在主线程外调用，可选取消上一个相同内容的 toast。
 */
public class ToastCompat {

    private static Toast sLastToast;
    private static String sLastMessage;

    public static void show(Context context, String message, int duration, boolean anyThread, boolean sameCancel) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Runnable show = () -> {
            // A different text leaves the previous toast showing.
            if (sameCancel && sLastToast != null && message.equals(sLastMessage)) {
                sLastToast.cancel();
            }
            // Using the application context keeps the toast from holding on to an activity.
            sLastToast = Toast.makeText(context.getApplicationContext(), message, duration);
            sLastMessage = message;
            sLastToast.show();
        };
        if (anyThread) {
            app.common.AppRuntime.getInstance().runOnUiThread(show);
        } else {
            show.run();
        }
    }
}
