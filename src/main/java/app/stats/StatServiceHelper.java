/*
 * Static front for the current StatService, fetched fresh from the runtime's user info provider on
 * every call. The onEvent overloads funnel downward: a String value goes to the Object form, which
 * builds a one-entry map, which becomes a JSONObject, and raw JSON text is parsed into one. All of
 * these end in the JSONObject form, which drops empty event names and logs the payload in test
 * mode. Bad input along the way is logged and dropped, never thrown.
 */
package app.stats;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppRuntime;
import app.common.Logger;
import app.config.AppConfig;

public class StatServiceHelper {

    private static final String TAG = "StatService";

    /**
     * No caching, so a service swapped in the provider is used on the next call.
     */
    public static StatService get() {
        return AppRuntime.getInstance().getUserInfoProvider().getStatService();
    }

    public static String getAbConfig(String key) {
        return getAbConfig(key, "");
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        final T t = get().getAbConfig(key, defaultValue);
        // Falls back when the service has no value, as NoOpStatService always reports.
        if (t == null) {
            return defaultValue;
        } else {
            return t;
        }
    }

    /**
     * Same lookup as get.
     */
    public static StatService getService() {
        return AppRuntime.getInstance().getUserInfoProvider().getStatService();
    }

    /**
     * Unlike the JSONObject form, this passes an empty or null event name on to the service
     * unchecked.
     */
    public static void onEvent(String eventName) {
        get().onEvent(eventName);
        Logger.d(TAG, "onEvent: eventName = %s", eventName);
    }

    /**
     * A null value or empty key drops the event. Example: ("share", "from", 3) sends {"from":3}.
     */
    public static void onEvent(String eventName, String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            Logger.e(TAG, "onEvent: key or value is null or empty");
            return;
        }
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put(key, value);
        onEvent(eventName, extraMap);
    }

    public static void onEvent(String eventName, String key, String value) {
        // An empty or null value is dropped here; the key check happens in the Object form.
        if (!TextUtils.isEmpty(value)) {
            onEvent(eventName, key, (Object) value);
        } else {
            Logger.e(TAG, "onEvent: key or value is null or empty");
        }
    }

    public static void onEvent(String eventName, Map<String, Object> extraMap) {
        if (extraMap == null || extraMap.isEmpty()) {
            Logger.e(TAG, "onEvent: onEvent: extraMap is null or empty, return");
            return;
        }
        // Only reached with a non-empty map, so the service never receives an empty JSONObject
        // from this path.
        JSONObject jsonObject = new JSONObject(extraMap);
        onEvent(eventName, jsonObject);
    }

    public static void onEvent(String eventName, String extraJson) {
        if (TextUtils.isEmpty(extraJson)) {
            Logger.e(TAG, "onEvent: extraJson is null or empty, return");
            return;
        }
        try {
            // Text that does not parse is caught below and the event is dropped.
            JSONObject jsonObject = new JSONObject(extraJson);
            onEvent(eventName, jsonObject);
        } catch (JSONException e) {
            Logger.e(TAG, "onEvent: new JSONObject but occur error", e);
        }
    }

    public static void onEvent(String eventName, JSONObject extraJsonObj) {
        // A null extraJsonObj is not checked here and is passed to the service as is.
        if (TextUtils.isEmpty(eventName)) {
            Logger.w(TAG, "onEvent: eventName is null or empty, return");
            return;
        }
        get().onEvent(eventName, extraJsonObj);
        if (AppConfig.isTestMode()) {
            String message;
            try {
                // Pretty-prints with four-space indent; a null object throws here and the caught
                // message is logged instead.
                message = extraJsonObj.toString(4);
            } catch (Throwable t) {
                message = t.getMessage();
            }
            Logger.d(TAG, "onEvent: eventName = %s, extraJsonObj = %s", eventName, message);
        }
    }

    /**
     * Ignores a null map or empty key; an empty string value is stored as null, other values,
     * including null, as given.
     */
    public static void put(Map<String,Object> map,String key,Object value) {
        if (map != null && !TextUtils.isEmpty(key)) {
            if (value instanceof String) {
                map.put(key, TextUtils.isEmpty((String) value)?null:value);
            }else {
                map.put(key, value);
            }
        }
    }

    /**
     * These log under this class's tag with the caller's tag prefixed and joined by ":::".
     */
    public static void w(String tag,String msg,Object... args) {
        Logger.w(TAG,tag+":::"+msg,args);
    }

    public static void d(String tag,String msg,Object... args) {
        Logger.d(TAG,tag+":::"+msg,args);
    }

    public static void e(String tag,String msg,Object... args) {
        Logger.e(TAG,tag+":::"+msg,args);
    }
}
