/*
 * Parses a mic queue message, reading its m key into a content object that getLiveMessageContent
 * returns as is.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * The queue of a voice room's mics (p 211).
 */
public class LiveAudioRoomMicQueueMessage extends LiveMessage {

    @SerializedName("m")
    public LiveAudioRoomMicQueueMessageContent content;

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
