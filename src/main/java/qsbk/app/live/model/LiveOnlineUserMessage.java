/*
 * Parses the viewer count message and offers the count with a fallback for a missing body.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * The number of viewers in the room (p 22).
 */
public class LiveOnlineUserMessage extends LiveMessage {

    @SerializedName("m")
    public LiveOnlineUserMessageContent content;

    public static class LiveOnlineUserMessageContent {
        public long online;
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }

    public long getOnlineCount() {
        // A message without m gives 0, the same as an empty room, so callers cannot tell the two
        // cases apart.
        return content != null ? content.online : 0;
    }
}
