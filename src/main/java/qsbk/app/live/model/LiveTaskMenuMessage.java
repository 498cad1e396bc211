/*
 * Parses the task menu message. Each getter falls back when the m object is missing: null for the
 * icon type and tip, and 0 for the red dot state and show time.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.stream.model.LiveMessage;

/**
 * A task tip for the room's menu (p 139): which button gets a red dot and the tip shown over it.
 */
public class LiveTaskMenuMessage extends LiveMessage {

    @SerializedName("m")
    public LiveTaskMenuMessageContent content;

    public static class LiveTaskMenuMessageContent {
        @SerializedName("icon_type")
        public String iconType;
        /**
         * Kept as the raw int; getRedDotState returns it unchanged.
         */
        @SerializedName("red_dot")
        public int redDot;
        public String tips;
        /**
         * How long the tip shows, in seconds.
         */
        @SerializedName("count_down")
        public long countDown;
    }

    @Override
    public Object getLiveMessageContent() {
        return content;
    }

    public String getIconType() {
        return content != null ? content.iconType : null;
    }

    public int getRedDotState() {
        return content != null ? content.redDot : 0;
    }

    public String getTaskMenuTips() {
        return content != null ? content.tips : null;
    }

    /**
     * @return the tip's show time in ms
     */
    public long getCountDownTime() {
        // Converts seconds to ms: count_down 5 gives 5000. A missing m gives 0.
        return content != null ? content.countDown * 1000 : 0;
    }
}
