/*
 * Sends analytics events for feed cards. Each public method puts fields from a FeedItem, or values
 * passed in by the caller, into a new map through StatServiceHelper.put, then sends the map with
 * StatServiceHelper.onEvent under a fixed event name. Methods that take a feed log a debug line
 * and send nothing when the feed is null. The duration method does the same when the page type is
 * null or empty. The boolean post overload only turns its flag into a content-type label and hands
 * it to the String overload.
 */
package app.pellelio;

import android.text.TextUtils;

import java.util.HashMap;

import app.stats.StatServiceHelper;

import qsbk.app.core.model.FeedItem;

public final class PelleLio {
    private final static String TAG = "PelleLio";

    /**
     * 点击图文卡片.
     */
    public static void statFeedClick(FeedItem feed) {
        if (feed == null) {
            StatServiceHelper.d(TAG, "statFeedClick: feed is null, return");
            return;
        }
        HashMap<String, Object> arg = new HashMap<>();
        StatServiceHelper.put(arg, "feed_id", feed.getIdStr());
        // The author id and name go under share_* keys, the same keys the comment and like events
        // use, so all three events can be grouped by author.
        StatServiceHelper.put(arg, "share_id", feed.getAuthorIdStr());
        StatServiceHelper.put(arg, "share_name", feed.getAuthorName());
        StatServiceHelper.onEvent("mobile_share_detail_click", arg);
    }

    /**
     * 点击评论卡片.
     */
    public static void statFeedComment(FeedItem feed, String fromPage) {
        if (feed == null) {
            StatServiceHelper.d(TAG, "statFeedComment: feed is null, return");
            return;
        }
        HashMap<String, Object> arg = new HashMap<>();
        StatServiceHelper.put(arg, "feed_id", feed.getIdStr());
        StatServiceHelper.put(arg, "share_id", feed.getAuthorIdStr());
        StatServiceHelper.put(arg, "share_name", feed.getAuthorName());
        // The caller's page name goes under share_content. No page key is used.
        StatServiceHelper.put(arg, "share_content", fromPage);
        StatServiceHelper.onEvent("mobile_share_comment_click", arg);
    }

    /**
     * 用户点赞卡片.
     */
    public static void statFeedLike(FeedItem feed) {
        if (feed == null) {
            StatServiceHelper.d(TAG, "statFeedLike: feed is null, return");
            return;
        }
        HashMap<String, Object> arg = new HashMap<>();
        StatServiceHelper.put(arg, "feed_id", feed.getIdStr());
        StatServiceHelper.put(arg, "share_id", feed.getAuthorIdStr());
        StatServiceHelper.put(arg, "share_name", feed.getAuthorName());
        StatServiceHelper.onEvent("mobile_share_like_click", arg);
    }

    /**
     * 发布图文卡片.
     */
    public static void statFeedPost(boolean isVideo) {
        // true picks the video label and false picks the image-and-text label; both end in the
        // same release-click event.
        statFeedPost(isVideo ? "视频" : "图文");
    }

    /**
     * 图文页面停留时长.
     */
    public static void statFeedVisitDuration(String pageType, float duration) {
        if (TextUtils.isEmpty(pageType)) {
            StatServiceHelper.d(TAG, "statFeedVisitDuration: pageType is null or empty, return");
            return;
        }
        HashMap<String, Object> arg = new HashMap<>();
        StatServiceHelper.put(arg, "page_type", pageType);
        // The float is stored as given, so its unit is whatever the caller measured in.
        StatServiceHelper.put(arg, "share_duration", duration);
        StatServiceHelper.onEvent("mobile_share_browser_time", arg);
    }

    /**
     * This method has no guard, unlike the others: a null contentType goes straight to put and the
     * event is still sent.
     */
    public static void statFeedPost(String contentType) {
        HashMap<String, Object> arg = new HashMap<>();
        StatServiceHelper.put(arg, "content_type", contentType);
        StatServiceHelper.onEvent("mobile_share_release_click", arg);
    }
}
