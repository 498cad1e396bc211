/*
 * Parses a global gift message, reading its m key into the content that getLiveMessageContent
 * returns as is.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * A big gift broadcast to every room (p 29).
 */
public class LiveGlobalGiftMessage extends LiveMessage {

    @SerializedName("m")
    public LiveGlobalGiftMessageContent content;

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
