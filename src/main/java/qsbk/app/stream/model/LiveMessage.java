/*
 * Adds the sender's display fields to the base message under short JSON keys. Each subclass
 * overrides getLiveMessageContent() to return its own payload. getContent() turns that payload
 * into text through its toString.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * A received room message with a typed payload, and its sender as the room shows it: name,
 * avatar, level and badge.
 */
public class LiveMessage extends LiveMessageBase {

    @SerializedName("n")
    public String userName;
    @SerializedName("a")
    public String userAvatar;
    @SerializedName("l")
    public int userLevel;
    @SerializedName("b")
    public String badge;

    public LiveMessage() {
    }

    /**
     * Used for messages built on the client; the display fields stay null or 0.
     */
    public LiveMessage(long userId, int messageType) {
        super(userId, messageType);
    }

    /**
     * The base has no payload, so getContent() returns null for every subclass that does not
     * override this.
     */
    public Object getLiveMessageContent() {
        return null;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public String getMessageBadge() {
        return badge;
    }

    /**
     * The payload as text, null without one.
     */
    public String getContent() {
        Object content = getLiveMessageContent();
        // The text depends on the payload's toString. Common and system payloads return their
        // text; a payload without an override, such as the gift content, yields Object's default
        // form.
        return content != null ? content.toString() : null;
    }
}
