/*
 * Defines the statistics backend that StatServiceHelper reaches through the app runtime's user
 * info provider; NoOpStatService implements it with bodies that do nothing.
 */
package app.stats;

import android.app.Application;

import org.json.JSONObject;

import qsbk.app.core.model.User;

/**
 * 统计接口
 */

public interface StatService {

    void init(Application application, String channel);

    void clearUser();

    void onEvent(String event);

    void onEvent(String event, JSONObject extraJsonObj);

    void logException(String tag, String message, Throwable throwable);

    <T>T getAbConfig(String key, T defaultValue);

    void setUser(User user);

    String getDeviceId();
}
