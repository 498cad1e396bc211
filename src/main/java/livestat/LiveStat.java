/*
 * Reports a "live_click" event with its origin, live id, preview state and position, and builds
 * the same origin and position as a JSON string to carry when a room is opened.
 */
package livestat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.stats.StatServiceHelper;
import qsbk.app.core.model.CommonVideo;

/**
 * 直播点击统计：来源、直播、是否在预览播放、1 起的位置。
 */
public class LiveStat {

    public static void statLiveClick(String origin, CommonVideo live, boolean playing, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("live_click_origin", origin);
        // A missing live is reported with id 0.
        map.put("live_id", live != null ? live.id : 0);
        map.put("is_playing", playing);
        map.put("live_click_position", position);
        StatServiceHelper.onEvent("live_click", map);
    }

    /**
     * 进直播间时带上的来源与位置
     */
    public static String generateLiveClickExtraJson(String origin, int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("live_click_origin", origin);
            json.put("live_click_position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
