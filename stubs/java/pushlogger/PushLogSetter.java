// Stand-in for the push SDK's logger setter (push SDK not served): keeps the app's callback, which
// the push client stand-in logs through.
package pushlogger;

import android.content.Context;

import pushcallback.PushLogCallback;

public class PushLogSetter {

    private static volatile PushLogCallback sCallback;

    public static void setLogger(Context context, PushLogCallback callback) {
        sCallback = callback;
    }

    public static void log(String msg) {
        PushLogCallback callback = sCallback;
        if (callback != null) {
            callback.log(msg);
        }
    }
}
