/*
 * Binds the "m" object to a gift payload and exposes it as the generic message content. It also
 * answers whether the gift is the PK potion without the caller walking the nulls.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * A gift sent in the room (p 6 and 56).
 */
public class LiveGiftMessage extends LiveMessage {

    @SerializedName("m")
    public LiveGiftMessageContent content;

    @Override
    public Object getLiveMessageContent() {
        return content;
    }

    public boolean isPkMagicGift() {
        // Null-safe: a missing payload or gift yields false, not an exception.
        return content != null && content.gift != null && content.gift.pkMagic;
    }
}
