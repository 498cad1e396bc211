/*
 * Gives other modules the anchor id of the watched live room through one static call.
 */
package anchor;

import app.live.LivingRoomManager;

/**
 * The anchor of the live room being watched; 0 outside a room.
 */
public class LiveAnchorInfo {

    public static long getLivingAnchorId() {
        return LivingRoomManager.getLivingAnchorId();
    }
}
