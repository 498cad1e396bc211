/*
 * Parses a room comment; its m key gives the sender name and text, which toString joins for
 * display.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * A comment in the room (p 1 and 104).
 */
public class LiveCommentMessage extends LiveMessage {

    @SerializedName("m")
    public LiveCommentMessageContent content;

    public static class LiveCommentMessageContent {
        public String name;
        public String text;

        @Override
        public String toString() {
            // A named comment reads as name, colon, text: name "host" and text "hi" give "host:
            // hi". Without a name, only the text is returned.
            return name != null ? name + ": " + text : text;
        }
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
