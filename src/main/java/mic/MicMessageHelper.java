/*
 * Builds a LiveMicMessage with type TYPE_MIC for the anchor, holding the action, text, user source
 * and user id exactly as given, with no checks.
 */
package mic;

import qsbk.app.live.model.LiveMicMessage;
import qsbk.app.stream.model.LiveMessageBase;

/**
 * Builds the mic link messages.
 */
public class MicMessageHelper {
    public static final int TYPE_MIC = 52;

    /**
     * @param action 1 invites the user
     */
    public static LiveMessageBase createMicMessage(long anchorId, int action, String text, long userSource, long userId) {
        LiveMicMessage message = new LiveMicMessage(anchorId, TYPE_MIC);
        // The content object is created here before its fields are set, so each message has its
        // own.
        message.content = new LiveMicMessage.LiveMicMessageContent();
        message.content.action = action;
        message.content.text = text;
        message.content.userSource = userSource;
        message.content.userId = userId;
        return message;
    }
}
