package qsbk.app.stream.model;

/**
 * A received room message with a typed payload.
 */
public class LiveMessage extends LiveMessageBase {

    public LiveMessage() {
    }

    public LiveMessage(long userId, int messageType) {
        super(userId, messageType);
    }

    public Object getLiveMessageContent() {
        return null;
    }
}
