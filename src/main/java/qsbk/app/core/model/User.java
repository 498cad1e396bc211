package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import session.UserSession;

/**
 * 用户。origin + originId 标识来源平台上的用户，platformId 为本平台的用户 id。
 */
public class User implements Serializable {

    public long id;
    @SerializedName("platform_id")
    public long platformId;
    public long origin;
    @SerializedName("origin_id")
    public long originId;
    @SerializedName("login_type")
    public String loginType;
    public String name;
    @SerializedName("head_url")
    public String headUrl;
    @SerializedName("nick_id")
    public String nickId;
    @SerializedName("nice_id")
    public boolean niceId;
    public int gender;
    public int age;
    public int level;
    @SerializedName("level_anchor")
    public int levelAnchor;
    @SerializedName("register_time")
    public String registerTime;
    @SerializedName("union_id")
    public long unionId;
    @SerializedName("union_name")
    public String unionName;
    @SerializedName("follow_count")
    public int followCount;
    @SerializedName("followed_count")
    public int followedCount;
    @SerializedName("nobel_level")
    public int nobelLevel;
    @SerializedName("nobel_expire")
    public long nobelExpire;
    @SerializedName("is_follow")
    public boolean isFollow;

    public long getPlatformId() {
        return platformId;
    }

    public long getOrigin() {
        return origin;
    }

    public String getOriginStr() {
        return String.valueOf(origin);
    }

    public long getOriginId() {
        return originId;
    }

    public String getOriginIdStr() {
        return String.valueOf(originId);
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public int getNobleLevel() {
        return nobelLevel;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public boolean isNiceId() {
        return niceId;
    }

    /**
     * 统计用的用户标识："origin_originId"。
     */
    public String getStatId() {
        return origin + "_" + originId;
    }

    public boolean isMe() {
        return originId > 0 && originId == UserSession.getUserId();
    }

    /**
     * 同一来源平台上的同一用户。
     */
    public static boolean isSame(User a, User b) {
        return a != null && b != null && a.origin == b.origin && a.originId == b.originId;
    }
}
