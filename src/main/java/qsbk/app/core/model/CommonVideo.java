/*
 * A Serializable feed item whose JSON keys map through SerializedName. Getters return raw fields
 * or their plain decimal string, and identity rests on the id alone.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A video or live item of a feed: its author, stream, share data and PK state. Equal when the ids are
 * equal.
 */
public class CommonVideo implements Serializable {

    public long id;
    public User author;
    /**
     * 0: the live has ended
     */
    public int status;
    public String content;
    public Share share;
    @SerializedName("pic_url")
    public String picUrl;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("vote_count")
    public int voteCount;
    @SerializedName("visitors_count")
    public long visitorsCount;
    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("rtmp_live_url")
    public String rtmpLiveUrl;
    @SerializedName("pk_status")
    public int pkStatus;

    public CommonVideo() {
    }

    public CommonVideo(long id) {
        this.id = id;
    }

    public String getLiveUrl() {
        return rtmpLiveUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * There is no grouping or scaling, so 1200 votes give "1200".
     */
    public String getVoteCount() {
        return Integer.toString(voteCount);
    }

    public String getVisitorsCountStr() {
        return Long.toString(visitorsCount);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class must match exactly, so a subclass instance never equals a base one with the
        // same id, and items built without an id all share id 0 and equal each other.
        return obj != null && obj.getClass() == getClass() && ((CommonVideo) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal items land in the same hash bucket.
        return Long.hashCode(id);
    }
}
