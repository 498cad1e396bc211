/*
 * Gson maps a room's JSON onto these fields. The fields are the room id, the text shown when PK is
 * closed, and the bottom-bar buttons. The buttons list is null when the key is missing.
 */
package qsbk.app.stream.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.CustomButton;

/**
 * Room data loaded when the anchor or a viewer joins the room.
 */
public class LiveRoom {
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("pk_close_tips")
    public String pkCloseTips;
    /**
     * The buttons of the room's bottom bar.
     */
    @SerializedName("live_tabs")
    public List<CustomButton> liveTabs;
}
