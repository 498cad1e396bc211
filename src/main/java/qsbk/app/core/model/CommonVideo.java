package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A live: its anchor, stream, share data and PK state.
 */
public class CommonVideo implements Serializable {
    public User author;
    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("rtmp_live_url")
    public String rtmpLiveUrl;
    public Share share;
    @SerializedName("pk_status")
    public int pkStatus;

    public String getLiveUrl() {
        return rtmpLiveUrl;
    }
}
