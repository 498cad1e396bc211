/*
 * Passes the question of whether a live room page is open to LivingRoomManager.
 */
package tracker;

import app.live.LivingRoomManager;

/**
 * Whether a live room page is open.
 */
public class LivingActivityChecker {

    public static boolean hasLivingActivity() {
        return LivingRoomManager.hasLivingActivity();
    }
}
