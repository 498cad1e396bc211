// Stand-in for the analytics SDK (not served). Events are kept in memory, each with the user id
// and header of the moment, and written to the configured logger on flush(). There is no
// registration server, so the device ids stay empty, and no AB server, so every AB lookup gives
// its default.
package rangers;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RangersAppLog {

    private static RangersInitConfig sConfig;
    private static HashMap<String, Object> sHeaderInfo;
    private static String sUserUniqueId;
    private static final List<String> sEvents = new ArrayList<>();

    private RangersAppLog() {
    }

    /**
     * application and activity are ignored here; the real SDK uses them to start collecting.
     */
    public static synchronized void init(Application application, RangersInitConfig config, Activity activity) {
        sConfig = config;
        log("init: " + config, null);
    }

    public static String getDid() {
        return "";
    }

    public static String getSsid() {
        return "";
    }

    public static String getIid() {
        return "";
    }

    public static String getUdid() {
        return "";
    }

    public static synchronized String getAid() {
        return sConfig == null ? "" : sConfig.getAppId();
    }

    public static void profileSet(JSONObject profile) {
        onEventV3("__profile_set", profile);
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> headerInfo) {
        sHeaderInfo = headerInfo == null ? null : new HashMap<>(headerInfo);
    }

    public static synchronized void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        sEvents.add(event + " " + params + " user=" + sUserUniqueId + " header=" + sHeaderInfo);
    }

    /**
     * Before init there is nowhere to send the events, so they are kept.
     */
    public static synchronized void flush() {
        if (sConfig == null) {
            return;
        }
        for (String event : sEvents) {
            log("event: " + event, null);
        }
        sEvents.clear();
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }

    private static void log(String msg, Throwable t) {
        if (sConfig != null && sConfig.getLogger() != null) {
            sConfig.getLogger().log(msg, t);
        }
    }
}
