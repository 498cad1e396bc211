/*
 * Adapts the app's StatService interface to the RangersAppLog analytics SDK. init builds the SDK
 * config from the test-mode flag and the app's version data, starts the SDK with the currently
 * attached activity, and reports the SDK's device and install IDs as an event 3 s later. setUser
 * pushes a profile map and the user ID into the SDK and then queues a flush; clearUser nulls both.
 * Event calls are dropped when a non-test build points at the test environment. Exceptions go to
 * the crash reporter.
 */
package app.stat;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import net.UrlUtils;

import rangers.RangersAppLog;
import rangers.RangersInitConfig;
import rangerskit.RangersPicker;

import app.stats.StatFacade;
import app.stats.StatService;
import app.stats.StatServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.User;

import app.common.AppInfo;
import app.common.AppRuntime;
import app.common.DeviceIdUtils;
import app.common.Logger;
import app.common.NobleManager;
import app.config.AppConfig;

/**
 * 统计服务
 */
public class DataRangersStatService implements StatService {

    private static final String TAG = "DataRangers";

    private static final String APP_ID_DEBUG = "YOUR_DEBUG_APP_ID";
    private static final String APP_ID_RELEASE = "YOUR_RELEASE_APP_ID";
    private static final String APP_NAME_DEBUG = "remix_test";
    private static final String APP_NAME_RELEASE = "remix";

    @Override
    public void init(Application application, String channel) {
        // Both choices read the same flag, so the ID and the name always come from the same pair,
        // debug or release.
        String appId = AppConfig.isTestMode() ? APP_ID_DEBUG : APP_ID_RELEASE;
        String appName = AppConfig.isTestMode() ? APP_NAME_DEBUG : APP_NAME_RELEASE;
        RangersInitConfig initConfig = new RangersInitConfig(appId, channel);
        initConfig.setAppName(appName);

        initConfig.setAutoStart(true);

        initConfig.setVersion(AppInfo.getAppVersion());
        initConfig.setVersionCode(AppInfo.getAPPVersionCode());
        initConfig.setVersionMinor(AppInfo.getAppVersionName());

        initConfig.setUriConfig(0);

        // Routes SDK log lines into the app logger: lines that carry a throwable go to error
        // level, and all others go to debug.
        initConfig.setLogger((log, t) -> {
            if (t != null) {
                Logger.e(TAG, log, t);
            } else {
                Logger.d(TAG, log);
            }
        });

        initConfig.setPicker(new RangersPicker(application, initConfig));

        initConfig.setAbEnable(true);

        // The activity attached at this moment is read once and handed to the SDK init.
        Activity activity = AppRuntime.getInstance().getAttachedActivity();

        RangersAppLog.init(application, initConfig, activity);

        // The IDs are read 3000 ms after init returns, on the app handler. iid joins aid, iid and
        // udid with dashes, giving a form like "a-b-c".
        AppRuntime.getInstance().getHandler().postDelayed(() -> {
            String did = RangersAppLog.getDid();
            String ssid = RangersAppLog.getSsid();
            String iid = RangersAppLog.getAid() + "-" + RangersAppLog.getIid() + "-" + RangersAppLog.getUdid();
            StatFacade.onEvent("data_rangers_init", did, ssid, iid);
        }, 3000L);
    }

    @Override
    public void setUser(User user) {
        // Values are taken straight from the User fields, and the keys are the names reported to
        // the SDK, so renaming a key changes the reported data.
        HashMap<String, Object> headerInfo = new HashMap<>();
        headerInfo.put("name", user.name);
        headerInfo.put("level", user.level);
        headerInfo.put("anchor_level", user.levelAnchor);
        headerInfo.put("gender", user.getGender());
        headerInfo.put("register_date", user.registerTime);
        headerInfo.put("follow_number", user.followCount);
        headerInfo.put("fans_number", user.followedCount);
        headerInfo.put("union_id", user.unionId);
        headerInfo.put("union", user.unionName);
        headerInfo.put("noble", NobleManager.instance().getNobleName(user.getNobleLevel()));
        headerInfo.put("age", user.age);

        headerInfo.put("udid", DeviceIdUtils.getDeviceId());
        headerInfo.put("project_version", AppInfo.getAppVersion());

        // A JSONException from putting the fixed version string is swallowed, so the header and
        // user ID below are still set.
        try {
            JSONObject obj = new JSONObject();
            obj.put("app_sdk_version", "9.15.5");
            RangersAppLog.profileSet(obj);
        } catch (JSONException e) {
        }

        // The header is set before the unique ID, and the flush is queued only after both are set.
        RangersAppLog.setHeaderInfo(headerInfo);
        RangersAppLog.setUserUniqueID(String.valueOf(user.id));

        // The flush runs off the calling thread on AsyncTask's shared serial executor, one task at
        // a time with any other serial tasks.
        AsyncTask.SERIAL_EXECUTOR.execute(RangersAppLog::flush);
    }

    @Override
    public void clearUser() {
        // Clears what setUser set; unlike setUser, no flush is queued here.
        RangersAppLog.setHeaderInfo(null);
        RangersAppLog.setUserUniqueID(null);
    }

    @Override
    public void onEvent(String event) {
        // Sends nothing when a release-mode build talks to the test URL environment; test-mode
        // builds always send.
        if (!AppConfig.isTestMode() && UrlUtils.isInTestEnvironment()) {
            return;
        }
        RangersAppLog.onEventV3(event);
    }

    @Override
    public void onEvent(String event, JSONObject msgJsonObj) {
        if (!AppConfig.isTestMode() && UrlUtils.isInTestEnvironment()) {
            return;
        }
        RangersAppLog.onEventV3(event, msgJsonObj);
    }

    /**
     * A null or empty map falls back to the name-only overload; otherwise the map becomes a
     * JSONObject and goes through the JSON overload. Either way the event passes the environment
     * check, and the pretty-printed debug log is written after sending.
     */
    private void onEvent(String event, Map<String, Object> extraMap) {
        if (extraMap == null || extraMap.isEmpty()) {
            StatServiceHelper.d(TAG, "onEvent: event = %s, but extraMap is null, roll back to onEvent(event)");
            onEvent(event);
        } else {
            JSONObject extraJsonObj = new JSONObject(extraMap);
            onEvent(event, extraJsonObj);
            try {
                StatServiceHelper.d(TAG, "onEvent: event = %s, extraJsonObj = %s", event, extraJsonObj.toString(4));
            } catch (JSONException e) {
                // ignore
            }
        }
    }


    @Override
    public String getDeviceId() {
        return RangersAppLog.getDid();
    }


    /**
     * Only the throwable is reported, and tag and msg are not used. Any error from the reporter is
     * swallowed, so logging a failure never throws here.
     */
    @Override
    public void logException(String tag, String msg, Throwable t) {
        try {
            CrashReport.postCatchedException(t);
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public <T> T getAbConfig(String key, T defaultValue) {
        // The cast to T is unchecked: a value of another type passes through here and only fails
        // where the caller uses it as T.
        Object value = RangersAppLog.getAbConfig(key, defaultValue);
        Logger.d(TAG, "getAbConfig " + key + " -> " + value);
        return (T) value;
    }
}
