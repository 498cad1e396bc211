/*
 * Parses the free gift start message. LiveFreeGiftPresenter reads the icon, duration and count
 * from its m object to start the gift view's countdown.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * The free gift countdown starts (p 71).
 */
public class LiveFreeGiftStartMessage extends LiveMessage {

    @SerializedName("m")
    public Content content;

    public static class Content {
        /**
         * The presenter keeps this icon and reuses it when the server's reply starts the next
         * round.
         */
        public String icon;
        /** seconds until the gift can be taken, 0 = now */
        public long duration;
        /** free gifts taken so far */
        public long count;
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }
}
