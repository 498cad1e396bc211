package app.common;

/**
 * Whether the screen in front allows notifications. AppController sets it on every resumed
 * activity; NotificationHelper reads it before posting.
 */
public class NotificationGate {

    private static volatile boolean sCanShowNotification = true;

    public static void setCanShowNotification(boolean canShowNotification) {
        sCanShowNotification = canShowNotification;
    }

    public static boolean canShowNotification() {
        return sCanShowNotification;
    }
}
