/*
 * Forwards to Settings.canDrawOverlays, the system's answer on drawing over other apps.
 */
package permission;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps.
 */
public class OverlayPermissionUtils {

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
