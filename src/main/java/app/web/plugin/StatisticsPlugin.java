/*
 * Lets web pages report analytics events through the statistics bridge model, using action
 * on_event with a name and an optional data string. If a name comes again with the same data
 * within 2000 ms of its last sent report, it is dropped. Otherwise the data and time are recorded
 * and the event is sent, with or without the data.
 */
package app.web.plugin;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;

import app.common.Logger;
import app.stats.StatServiceHelper;
import app.web.JsPlugin;

/**
 * 向Native上报数据统计事件
 */
public class StatisticsPlugin extends JsPlugin {

    @Keep
    public static final String MODEL = "statistics";
    @Keep
    public static final String ACTION_ON_EVENT = "on_event";
    @Keep
    public static final String ARGS_EVENT_NAME = "name";
    @Keep
    public static final String ARGS_EVENT_DATA = "data";

    /**
     * Shared by all plugin instances: the last sent data and uptime for each event name. The map
     * is created on first use and entries are only overwritten, never removed.
     */
    private static Map<String, Pair<String, Long>> sReduceEventMap;

    @Override
    public void exec(String action, JSONObject args, Callback cb) {
        if (TextUtils.equals(ACTION_ON_EVENT, action)) {
            String name = args.optString(ARGS_EVENT_NAME);
            String data = args.optString(ARGS_EVENT_DATA);
            if (!TextUtils.isEmpty(name)) {
                if (sReduceEventMap == null) {
                    sReduceEventMap = new HashMap<>();
                }
                // uptimeMillis does not jump when the wall clock is changed, so the 2000 ms window
                // stays steady.
                long now = SystemClock.uptimeMillis();
                Pair<String, Long> pair = sReduceEventMap.get(name);
                // Example: name "a" with data "x" is sent at 1000 ms. The same pair at 2500 ms has
                // span 1500 < 2000 and is dropped. At 3100 ms the span is 2100, so it is sent.
                // Different data is always sent.
                if (pair != null && TextUtils.equals(pair.first, data)) {
                    // 2秒内同样的事件，做一次过滤避免重复上报
                    long span = now - pair.second;
                    if (span < 2000L) {
                        Logger.d("StatService", "filter repeat event: name=%s, extra=%s", name, data);
                        return;
                    }
                }
                // Recorded only for events that are sent, so drops are always measured from the
                // last sent one.
                sReduceEventMap.put(name, new Pair<>(data, now));
                if (TextUtils.isEmpty(data)) {
                    StatServiceHelper.onEvent(name);
                } else {
                    StatServiceHelper.onEvent(name, data);
                }
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
