/*
 * Each method wraps the anchor's user id and one fixed type code from the public constants in a
 * new LiveMessageBase, and sets nothing else on it.
 */
package message;

import qsbk.app.stream.model.LiveMessageBase;

/**
 * Builds the anchor's room state messages: suspended (p 7), back (p 8) and closed (p 5).
 */
public class MessageFactory {
    public static final int TYPE_CLOSE = 5;
    public static final int TYPE_ANCHOR_SUSPEND = 7;
    public static final int TYPE_ANCHOR_CONTINUE = 8;

    public static LiveMessageBase createAnchorSuspendMessage(long userId) {
        return new LiveMessageBase(userId, TYPE_ANCHOR_SUSPEND);
    }

    public static LiveMessageBase createAnchorContinueMessage(long userId) {
        return new LiveMessageBase(userId, TYPE_ANCHOR_CONTINUE);
    }

    public static LiveMessageBase createCloseMessage(long userId) {
        return new LiveMessageBase(userId, TYPE_CLOSE);
    }
}
