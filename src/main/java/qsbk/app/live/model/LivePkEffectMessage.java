/*
 * Maps anim_res and gift_user from the message's top level, not from an m object as the other
 * content messages here do.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.core.model.User;
import qsbk.app.stream.model.LiveMessage;

/**
 * A PK effect (p 134): the animation to play and the user it shows.
 */
public class LivePkEffectMessage extends LiveMessage {

    @SerializedName("anim_res")
    public String animRes;
    @SerializedName("gift_user")
    public User giftUser;

    public User getGiftUser() {
        return giftUser;
    }
}
