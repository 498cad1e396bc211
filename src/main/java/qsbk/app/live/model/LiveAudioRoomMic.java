/*
 * Gson target for one mic entry, mapping the snake-case user_id and user_source keys. The nested
 * MicUser holds the occupant's id, origin, avatar and template.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A mic of a voice room and the user on it.
 */
public class LiveAudioRoomMic {
    public MicUser user;
    @SerializedName("user_id")
    public long userId;
    @SerializedName("user_source")
    public long userSource;

    /**
     * The user on a mic; the avatar may be a template key's value.
     */
    public static class MicUser {
        public long id;
        public long origin;
        public String avatar;
        public String template;

        /**
         * Returns the stored avatar string as is, without resolving it against template.
         */
        public String getAvatar() {
            return avatar;
        }
    }
}
