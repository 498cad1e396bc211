package message;

import qsbk.app.stream.model.LiveMessageBase;

/**
 * Builds the live-room messages the anchor sends about the room itself.
 */
public class MessageFactory {

    /**
     * Room message types ("p") of these messages; they carry no content.
     */
    public static final int TYPE_CLOSE = 5;
    public static final int TYPE_ANCHOR_SUSPEND = 17;
    public static final int TYPE_ANCHOR_CONTINUE = 18;

    public static LiveMessageBase createAnchorSuspendMessage(long uid) {
        return new LiveMessageBase(uid, TYPE_ANCHOR_SUSPEND);
    }

    public static LiveMessageBase createAnchorContinueMessage(long uid) {
        return new LiveMessageBase(uid, TYPE_ANCHOR_CONTINUE);
    }

    public static LiveMessageBase createCloseMessage(long uid) {
        return new LiveMessageBase(uid, TYPE_CLOSE);
    }
}
