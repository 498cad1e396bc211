/*
 * A single volatile flag, true at start, so that a write on one thread is seen by readers on other
 * threads.
 */
package app.common;

/**
 * Whether the screen in front allows notifications. AppController sets it on every resumed
 * activity; NotificationHelper reads it before posting. It only holds while the app is in front.
 */
public class NotificationGate {

    private static volatile boolean sCanShowNotification = true;

    public static void setCanShowNotification(boolean canShowNotification) {
        sCanShowNotification = canShowNotification;
    }

    public static boolean canShowNotification() {
        // While the app is in the background, notifications are allowed whatever the flag says.
        return sCanShowNotification || AppRuntime.getInstance().isAppRunInBackground();
    }
}
