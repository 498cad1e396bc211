package anchor;

/**
 * The anchor of the live room being watched; 0 outside a room.
 */
public class LiveAnchorInfo {

    private static long sLivingAnchorId;

    public static long getLivingAnchorId() {
        return sLivingAnchorId;
    }

    public static void setLivingAnchorId(long anchorId) {
        sLivingAnchorId = anchorId;
    }
}
