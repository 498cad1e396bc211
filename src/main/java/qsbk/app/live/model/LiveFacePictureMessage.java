/*
 * Parses a face sticker message whose m object extends the bundle data with a show time and a PK
 * punish flag. The getters expose the bundle's id, name, checksum, download url and show time from
 * that one object.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveBundleData;
import qsbk.app.stream.model.LiveMessage;

/**
 * A face sticker to show on the anchor (p 114): from a gift, or the PK punish sticker.
 */
public class LiveFacePictureMessage extends LiveMessage {

    @SerializedName("m")
    public LiveFacePictureMessageContent content;

    public static class LiveFacePictureMessageContent extends LiveBundleData {
        /**
         * How long the sticker shows, in ms.
         */
        public long time;
        @SerializedName("pk_punish")
        public boolean pkPunish;
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }

    /**
     * Every getter reads content directly, so it may be called only on a message whose m object
     * was parsed.
     */
    public long getBundleId() {
        return content.stickId;
    }

    /**
     * Resource name and bundle name both come from the same name field.
     */
    public String getResourceName() {
        return content.name;
    }

    public String getBundleName() {
        return content.name;
    }

    public String getBundleMd5() {
        return content.md5;
    }

    /**
     * The url of the bundle zip.
     */
    public String getBundlePath() {
        return content.downloadUrl;
    }

    public long getBundleTime() {
        return content.time;
    }

    /**
     * True when the sticker is the PK punish sticker rather than one from a gift.
     */
    public boolean isPkPunishPic() {
        return content.pkPunish;
    }
}
