/*
 * Decides whether code runs in the main process; a null or empty process name also counts as the
 * main process.
 */
package app.common;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ProcessUtils {

    /**
     * 当前进程名与包名相同即为主进程。
     */
    public static boolean isMainProcess(Context context) {
        String processName = Application.getProcessName();
        return TextUtils.isEmpty(processName) || TextUtils.equals(processName, context.getPackageName());
    }
}
