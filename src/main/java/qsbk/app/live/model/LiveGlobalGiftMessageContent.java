/*
 * Gson target mapping the gift_template and gift_icon keys; it holds the raw strings and resolves
 * nothing.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The gift of a global gift message; the icon may be a template key's value.
 */
public class LiveGlobalGiftMessageContent {
    @SerializedName("gift_template")
    public String giftTemplate;
    @SerializedName("gift_icon")
    public String giftIcon;
}
