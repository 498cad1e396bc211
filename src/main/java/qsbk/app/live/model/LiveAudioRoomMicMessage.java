/*
 * Parses a mic change message, whose body sits under the m key, into a content object that
 * getLiveMessageContent hands back unchanged.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * A voice room mic changed (p 203).
 */
public class LiveAudioRoomMicMessage extends LiveMessage {

    @SerializedName("m")
    public LiveAudioRoomMicMessageContent content;

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
