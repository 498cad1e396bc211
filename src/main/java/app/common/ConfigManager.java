package app.common;

import entity.RedEnvelopesConfig;
import http.HttpRequest;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.User;

/**
 * Holds the app config and reloads it from the server.
 */
public class ConfigManager {
    private static final String URL = "https://config.liveapp.example/v1/config";
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigResponse mConfig;

    public static ConfigManager instance() {
        return INSTANCE;
    }

    public ConfigResponse getConfig() {
        return mConfig;
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        return mConfig != null ? mConfig.redEnvelopes : null;
    }

    /**
     * Reloads the config; force reloads even when one is held.
     */
    public void updateConfigInfo(boolean force, User user) {
        if (mConfig != null && !force) {
            return;
        }
        HttpRequest.get(URL)
                .tag("config")
                .silent()
                .onSuccess(json -> mConfig = AppRuntime.fromJson(json.toString(), ConfigResponse.class))
                .request();
    }
}
