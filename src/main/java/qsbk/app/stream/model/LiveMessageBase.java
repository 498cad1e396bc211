/*
 * The root of all room messages. It holds only the sender id "u" and type code "p". Subclasses add
 * the display fields and the payload under "m".
 */
package qsbk.app.stream.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * A live room message: its sender and its type "p". Subclasses carry the payload under "m".
 */
public class LiveMessageBase {

    /**
     * Each field carries both Jackson and Gson annotations, so either library reads and writes the
     * same one-letter keys.
     */
    @JsonProperty("u")
    @SerializedName("u")
    public long userId;

    @JsonProperty("p")
    @SerializedName("p")
    public int messageType;

    public LiveMessageBase() {
    }

    /**
     * Used when building a message on the client, not from JSON.
     */
    public LiveMessageBase(long userId, int messageType) {
        this.userId = userId;
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
