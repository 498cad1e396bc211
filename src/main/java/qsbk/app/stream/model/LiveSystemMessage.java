/*
 * Binds the "m" object to a system payload holding a sub-type and text. getContent() yields that
 * text, and isNormalType() tells the plain notices from the other sub-types.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * A system notice in the room (p 13 and 55).
 */
public class LiveSystemMessage extends LiveMessage {
    /**
     * The sub-type value of a plain notice; 0 is also what an absent "type" key becomes.
     */
    public static final int TYPE_NORMAL = 0;

    @SerializedName("m")
    public LiveSystemMessageContent content;

    public static class LiveSystemMessageContent {
        public int type;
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

    public boolean isNormalType() {
        // A message without a payload counts as normal, as does an explicit type of 0.
        return content == null || content.type == TYPE_NORMAL;
    }
}
