/*
 * Public fields with plain getters. Identity is the pair origin and originId, which getStatId,
 * isMe and isSame all rely on, while id and platformId take no part in those checks. The class is
 * Serializable, which FeedItem and Ovo need, since they hold a User and are Serializable
 * themselves.
 */
package qsbk.app.core.model;

import java.io.Serializable;

import session.UserSession;

/**
 * 用户。origin + originId 标识来源平台上的用户，platformId 为本平台的用户 id。
 */
public class User implements Serializable {

    public long id;
    public long platformId;
    public long origin;
    public long originId;
    public String loginType;
    public String name;
    public String headUrl;
    public String nickId;
    public boolean niceId;
    public int gender;
    public int age;
    public int level;
    public int levelAnchor;
    public String registerTime;
    public long unionId;
    public String unionName;
    public int followCount;
    public int followedCount;
    public long nobelLevel;
    public long nobelExpire;
    public boolean isFollow;
    /** 家族徽章文字 */
    public String badge;

    public long getPlatformId() {
        return platformId;
    }

    public String getPlatformIdStr() {
        return String.valueOf(platformId);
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

    public String getAvatar() {
        return headUrl;
    }

    public int getGender() {
        return gender;
    }

    public long getNobleLevel() {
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
        // For origin 3 and originId 1001 this gives "3_1001".
        return origin + "_" + originId;
    }

    public boolean isMe() {
        // A positive originId is required, so an unset user with originId 0 never counts as the
        // current one. Only originId is compared with the session's user id; origin is not
        // checked.
        return originId > 0 && originId == UserSession.getUserId();
    }

    /**
     * 同一来源平台上的同一用户。
     */
    public static boolean isSame(User a, User b) {
        // Null on either side gives false, even when both are null. id and platformId are not
        // compared.
        return a != null && b != null && a.origin == b.origin && a.originId == b.originId;
    }
}
