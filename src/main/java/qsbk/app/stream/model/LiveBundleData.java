/*
 * Gson maps a sticker bundle's JSON onto these public fields. Only id and url need an explicit key
 * name; md5 and name match their JSON keys.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * A face sticker bundle: its id, zip url, zip md5 and resource name.
 */
public class LiveBundleData {
    @SerializedName("stick_id")
    public long stickId;
    @SerializedName("download_url")
    public String downloadUrl;
    public String md5;
    public String name;
}
