package permission;

import androidx.core.app.NotificationManagerCompat;

import app.common.AppRuntime;

/**
 * Whether the user lets the app post notifications.
 */
public class NotificationSwitchUtils {

    public static boolean isEnabled() {
        return NotificationManagerCompat.from(AppRuntime.getInstance().getAppContext()).areNotificationsEnabled();
    }
}
