/*
 * Feed video model filled by Gson from server JSON plus local recording fields, layered over
 * CommonVideo. Its getters turn raw counts into display strings and choose which file or URL to
 * play: getVideoUrl picks between the compressed and full URL by network and cache state, and
 * getPath prefers a local reversed file.
 */
package qsbk.app.remix.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.remix.R;

import app.common.AppRuntime;
import app.common.FileUtils;

import app.remix.VideoFiles;

import app.AccountStatus;

public class Video extends CommonVideo {
    @SerializedName("voted")
    public boolean isVoted;
    @SerializedName("forward_count")
    public int forwardCount;

    @SerializedName("recommend_video")
    public boolean isRecommendVideo = false;
    @SerializedName("empty")
    public boolean isEmpty = false;

    @SerializedName("comment_count")
    public int commentCount;

    @SerializedName("created_at")
    public long createdAt;

    @SerializedName("operator_right")
    public int operatorRight;

    public long score;
    public String city;
    public String district;

    public String latitude;
    public String longitude;

    public long coverTime;
    public String savePath;
    public String localDispatch;
    public String recordDoneWay;

    public long videoDuration;
    public long outFilesLength;

    public boolean reverse;
    public String reversePath;
    @SerializedName("compressed_video_url")
    public String compressedVideoUrl;

    @SerializedName("push_time")
    public long pushTime;

    // 视频的权重
    public long weight;

    public String loc;

    // 视频滤镜
    public String filter;

    public boolean beauty = true;

    @SerializedName("recommend_flag")
    public int recommendFlag;

    @SerializedName("coin_count")
    public long coinCount;

    @SerializedName("view_count")
    public int viewCount;

    @SerializedName("tag_id")
    public long tagId;

    @SerializedName("volume_rate")
    public double volumeRate;

    public Video(long id) {
        super(id);
    }

    public Video() {
        super();
    }

    /**
     * A placeholder with id 0; while both URLs are unset, isEmpty() reports it as empty.
     */
    public static Video fake() {
        return generate(0);
    }

    public static Video generate(long id) {
        return new Video(id);
    }

    public boolean isRecommendVideo() {
        return isRecommendVideo;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, the same mix
        // Long.hashCode uses.
        return (int) (id ^ (id >>> 32));
    }

    public boolean hasCommentCount() {
        return (commentCount > 0);

    }

    @Override
    public String toString() {
        return "Video{" +
                "voted=" + isVoted +
                ", voteCount=" + forwardCount +
                ", voteCount=" + voteCount +
                ", author=" + author +
                ", id=" + id +
                ", viewCount=" + viewCount +
                ", picUrl='" + picUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", compressedVideoUrl='" + compressedVideoUrl + '\'' +
                ", created_at=" + createdAt +
                ", content='" + content + '\'' +
                ", commentCount=" + commentCount +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", pushTime=" + pushTime +
                ", score=" + score +
                ", share=" + share +
                ", operatorRight=" + operatorRight +
                '}';
    }

    public String getCommentCount() {
        return Integer.toString(commentCount);
    }

    @Override
    public String getVisitorsCountStr() {
        // Clamps the stored count to at least 1 before formatting, so zero or negative shows as
        // "1"; from 10000 up the count in ten-thousands, e.g. 25000 as 2.5, is passed to a string
        // resource.
        visitorsCount = Math.max(1, visitorsCount);
        String visitorsCountStr = Long.toString(visitorsCount);
        if (visitorsCount >= 10000) {// 大于1W
            visitorsCountStr = AppRuntime.getString(R.string.recent_visitors_greater_than_ten_thousand, (double) visitorsCount / 10000.0D);
        }
        return visitorsCountStr;
    }

    @Override
    public String getVoteCount() {
        // Negative counts are written back as 0; from 1000 up one decimal with "k" is used, so
        // 1234 becomes "1.2k" and 999 stays "999", with the decimal separator of the default
        // locale.
        voteCount = Math.max(0, voteCount);
        String voteCountStr = Integer.toString(voteCount);
        if (voteCount >= 1000) {
            voteCountStr = String.format(Locale.getDefault(), "%.1fk", (double) voteCount / 1000.0D);
        }
        return voteCountStr;
    }

    public String getDistance() {
        return "0m";
    }

    public static float getRatio() {
        return 0.75f;
    }

    /**
     * Derived from id and the chosen URL, not from the Gson-filled isEmpty field.
     */
    public boolean isEmpty() {
        return ((id == 0) && (getVideoUrl() == null));
    }

    /**
     * Plays the reversed file only when the reverse flag is set and that file exists on disk;
     * otherwise the raw videoUrl, ignoring the compressed choice made in getVideoUrl, or "" when
     * there is none.
     */
    public String getPath() {
        if (reverse && FileUtils.isFileExist(reversePath)) {
            return reversePath;
        }

        if (!TextUtils.isEmpty(videoUrl)) {
            return videoUrl;
        }

        return "";
    }

    /**
     * 返回视频链接
     */
    @Override
    public String getVideoUrl() {
        // The compressed URL wins only when it is present, the account is on mobile traffic, and
        // no local copy of the full video exists at the path VideoFiles derives from videoUrl; any
        // failing condition returns videoUrl, which may be null.
        boolean hasCompressFile = !TextUtils.isEmpty(compressedVideoUrl);
        return (hasCompressFile && AccountStatus.isUseMobileTraffic() && !FileUtils.isFileExist(VideoFiles.getLocalVideoFilePath(videoUrl))) ? compressedVideoUrl : videoUrl;
    }
}
