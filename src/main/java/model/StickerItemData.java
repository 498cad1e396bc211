/*
 * Sticker data filled from JSON, with the zip url taken from the download_url key; the download
 * folder is derived from the cache root and the id.
 */
package model;

import com.google.gson.annotations.SerializedName;

import app.common.CachePaths;

/**
 * One sticker of a sticker panel. Its zip (resource, null for the built-in "none" item) unpacks
 * into getDownloadPath, and getPath is the sticker folder the renderer takes.
 */
public class StickerItemData {
    public long id;
    public String icon;
    public String title;
    public String name;
    @SerializedName("download_url")
    public String resource;
    public String md5;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        // Example: id 12 and name cat give the bundle path followed by sticker/12/cat, and a
        // sticker with no resource gives an empty path.
        return resource == null ? "" : getDownloadPath() + name;
    }

    public String getResource() {
        return resource;
    }

    public String getDownloadPath() {
        return CachePaths.getBeautyBundlePath() + "sticker/" + id + "/";
    }
}
