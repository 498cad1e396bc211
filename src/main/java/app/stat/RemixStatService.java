/*
 * Fans StatService calls out to a list of services that is built once, in the lazily created
 * singleton, and here holds one DataRangersStatService. Lifecycle, user and exception calls go to
 * each service in list order. Events are split by name: names starting with mobile_ or web_ reach
 * only DataRangers services, and all other names reach only the rest. getDeviceId returns the
 * first non-empty ID, or "" if none.
 */
package app.stat;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.stats.StatService;
import app.stats.StatServiceHelper;

import org.json.JSONObject;

import qsbk.app.core.model.User;

public class RemixStatService implements StatService {

    private static final String TAG = "RemixStatService";

    /**
     * The holder class is loaded on the first call, so the JVM's class initialization builds the
     * instance and its service list once and lazily.
     */
    public static RemixStatService getInstance() {
        return RemixStatService.InstanceHolder.INSTANCE;
    }

    /**
     * Filled only in the constructor and only read afterwards.
     */
    private final List<StatService> mStatServices = new ArrayList<>();

    private RemixStatService() {
        mStatServices.add(new DataRangersStatService());
    }

    @Override
    public void init(Application application, String channel) {
        for (StatService statService : mStatServices) {
            statService.init(application, channel);
        }
    }

    @Override
    public void setUser(User user) {
        for (StatService statService : mStatServices) {
            statService.setUser(user);
        }
    }

    @Override
    public void clearUser() {
        for (StatService statService : mStatServices) {
            statService.clearUser();
        }
    }

    /**
     * Prefix rule: "mobile_main_page_visit" and "web_x" match, while "login" does not. A null
     * event throws here.
     */
    private boolean isDataRangersEvent(String event) {
        return event.startsWith("mobile_") || event.startsWith("web_");
    }

    /**
     * For each service the prefix test picks exactly one branch. A DataRangers service sends only
     * matching names, any other service sends only non-matching names, and the skipped side is
     * just logged.
     */
    @Override
    public void onEvent(String event) {
        for (StatService statService : mStatServices) {
            if (statService instanceof DataRangersStatService) {
                if (isDataRangersEvent(event)) {
                    statService.onEvent(event);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (isDataRangersEvent(event)) {
                    StatServiceHelper.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                } else {
                    statService.onEvent(event);
                }
            }
        }
    }

    @Override
    public void onEvent(String event, JSONObject msgJsonObj) {
        // Same routing as the name-only overload; msgJsonObj is passed through unchanged to
        // whichever service accepts the event.
        for (StatService statService : mStatServices) {
            if (statService instanceof DataRangersStatService) {
                if (isDataRangersEvent(event)) {
                    statService.onEvent(event, msgJsonObj);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (isDataRangersEvent(event)) {
                    StatServiceHelper.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                } else {
                    statService.onEvent(event, msgJsonObj);
                }
            }
        }
    }

    @Override
    public String getDeviceId() {
        // 现在只有一个统计服务
        String deviceId = null;
        // Stops at the first service whose ID is non-empty; if none has one, the result is ""
        // rather than null.
        for (StatService statService : mStatServices) {
            deviceId = statService.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                continue;
            }
            break;
        }
        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    @Override
    public void logException(String tag, String msg, Throwable t) {
        for (StatService statService : mStatServices) {
            statService.logException(tag, msg, t);
        }
    }

    /**
     * Returns null for every key, whatever defaultValue is, without asking the services.
     */
    @Override
    public <T> T getAbConfig(String configCode, T defaultValue) {
        return null;
    }

    public static class InstanceHolder {
        private static final RemixStatService INSTANCE = new RemixStatService();

        private InstanceHolder() {
        }
    }
}
