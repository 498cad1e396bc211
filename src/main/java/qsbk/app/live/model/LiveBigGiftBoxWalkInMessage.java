/*
 * Parses a big gift box walk-in message, reading its m key into the content object that
 * getLiveMessageContent returns unchanged.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * A big gift box walks into the room (p 117).
 */
public class LiveBigGiftBoxWalkInMessage extends LiveMessage {

    @SerializedName("m")
    public LiveBigGiftBoxWalkInMessageContent content;

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
