/*
 * Implements StatService with bodies that do nothing, so events, user changes and logged
 * exceptions are dropped, while getAbConfig and getDeviceId return null.
 */
package app.stats;

import android.app.Application;

import org.json.JSONObject;

import qsbk.app.core.model.User;

/**
 * 不统计用的占位实现
 */

public class NoOpStatService implements StatService {

    @Override
    public void init(Application application, String channel) {

    }

    @Override
    public void clearUser() {

    }

    @Override
    public void onEvent(String eventName) {

    }

    @Override
    public void onEvent(String eventName, JSONObject extraJsonObj) {

    }

    @Override
    public void logException(String tag, String message, Throwable throwable) {

    }

    /**
     * Returns null whatever default is passed; StatServiceHelper.getAbConfig turns that null into
     * the caller's default.
     */
    @Override
    public <T> T getAbConfig(String key, T defaultValue) {
        return null;
    }

    @Override
    public void setUser(User user) {

    }

    @Override
    public String getDeviceId() {
        // StatFacade.setParamConfig passes this value into StatAgent's header extras, so with this
        // service that argument is null.
        return null;
    }
}
