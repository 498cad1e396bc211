/*
 * Builds the parameter maps for the live-page stat events and passes them to StatServiceHelper
 * under fixed event names. Start and end events send a map. The tab click sends one key and value,
 * and the PK click sends none.
 */
package statistics;

import java.util.HashMap;
import java.util.Map;

import app.stats.StatServiceHelper;
import qsbk.app.core.model.User;

/**
 * Stat events of the live pages.
 */
public class LiveStatistics {

    /**
     * anchor must not be null: its origin id is read at once.
     */
    public static void statStartLive(User anchor, boolean isFirst, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("anchor_id", anchor.getOriginId());
        map.put("is_first", isFirst);
        map.put("title", title);
        StatServiceHelper.onEvent("live_start", map);
    }

    /**
     * The counts and duration are sent as given; no unit conversion is done here.
     */
    public static void statEndLive(User anchor, long duration, long onlineCount, long giftCount, long likeCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("anchor_id", anchor.getOriginId());
        map.put("duration", duration);
        map.put("online", onlineCount);
        map.put("gift", giftCount);
        map.put("like", likeCount);
        StatServiceHelper.onEvent("live_end", map);
    }

    /**
     * @param source the "r" tag of the room button clicked
     */
    public static void statMobileLiveTabIconClick(String source) {
        // Uses the single key-value form instead of a map.
        StatServiceHelper.onEvent("mobile_live_tab_icon_click", "source", source);
    }

    /**
     * Groups the PK events so callers write PkStatistics.statPkIconClick().
     */
    public static class PkStatistics {
        public static void statPkIconClick() {
            StatServiceHelper.onEvent("live_pk_icon_click");
        }
    }
}
