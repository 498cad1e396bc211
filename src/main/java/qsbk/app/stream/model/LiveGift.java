/*
 * Gson fills these fields from the gift JSON. The snake_case keys map through SerializedName, and
 * the other fields keep their JSON names. pkMagic is false when the key is missing.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * The gift of a gift message.
 */
public class LiveGift {
    public long id;
    @SerializedName("image_template")
    public String imageTemplate;
    public String url;
    public String webp;
    /**
     * True for the PK potion gift.
     */
    @SerializedName("pk_magic")
    public boolean pkMagic;
}
