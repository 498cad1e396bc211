/*
 * Asks NotificationUtils about the app context taken from AppRuntime, so callers need no context.
 */
package permission;

import app.common.AppRuntime;
import app.common.NotificationUtils;

/**
 * Whether the user lets the app post notifications.
 */
public class NotificationSwitchUtils {

    public static boolean isEnabled() {
        return NotificationUtils.isNotificationAllow(AppRuntime.getInstance().getAppContext());
    }
}
