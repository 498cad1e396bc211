/*
 * Gson reads the "m" object into content. The nested content type returns its text from toString,
 * and that text is what LiveMessage.getContent() hands out for these messages.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * A room message with a plain text payload: the anchor's state (p 5 closed, 7 away, 8 back), a
 * push retry (p 25) and the types without a class of their own.
 */
public class LiveCommonMessage extends LiveMessage {

    @SerializedName("m")
    public LiveCommonMessageContent content;

    public static class LiveCommonMessageContent {
        public String text;

        @Override
        public String toString() {
            return text;
        }
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
