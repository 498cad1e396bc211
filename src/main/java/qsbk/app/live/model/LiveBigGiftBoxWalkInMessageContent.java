/*
 * Gson target pairing the raw icon with the icon_template key; neither is resolved here.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The box of a walk-in message; the icon may be a template key's value.
 */
public class LiveBigGiftBoxWalkInMessageContent {
    @SerializedName("icon_template")
    public String iconTemplate;
    public String icon;
}
