/*
 * Parses a mic link message whose m object carries an action code, a text, and the user's id and
 * source.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * A mic link message (p 52 and 53): invite, accept, close.
 */
public class LiveMicMessage extends LiveMessage {

    @SerializedName("m")
    public LiveMicMessageContent content;

    public static class LiveMicMessageContent {
        public int action;
        public String text;
        @SerializedName("user_source")
        public long userSource;
        @SerializedName("user_id")
        public long userId;
    }

    /**
     * Gson uses this no-argument constructor when it builds a parsed message.
     */
    public LiveMicMessage() {
    }

    /**
     * Builds a message in code, passing the user id and message type to LiveMessage.
     */
    public LiveMicMessage(long userId, int messageType) {
        super(userId, messageType);
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
