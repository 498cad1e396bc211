package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

/**
 * Room data loaded when the anchor or a viewer joins the room.
 */
public class LiveRoom {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("pk_close_tips")
    public String pkCloseTips;
}
