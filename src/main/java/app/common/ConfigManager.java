package app.common;

import android.text.TextUtils;

import entity.RedEnvelopesConfig;
import http.HttpRequest;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.User;

/**
 * 应用配置：从服务器获取，保存在 AppPrefs.configInfo 中。
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String URL_CONFIG = "https://api.app.example/v1/config/info";

    private static final ConfigManager sInstance = new ConfigManager();

    private ConfigResponse mConfig;

    public static ConfigManager instance() {
        return sInstance;
    }

    /**
     * 模板中的 "{}" 换成 value；模板为空时返回 value。
     */
    public static String templateReplace(String template, String value) {
        if (TextUtils.isEmpty(template) || value == null) {
            return value;
        }
        return template.replace("{}", value);
    }

    public ConfigResponse getConfig() {
        if (mConfig == null) {
            mConfig = AppRuntime.fromJson(AppPrefs.INSTANCE.getConfigInfo(), ConfigResponse.class);
        }
        return mConfig;
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        ConfigResponse config = getConfig();
        return config != null ? config.redEnvelopesConfig : null;
    }

    public void deleteConfigAndUpdate() {
        mConfig = null;
        AppPrefs.INSTANCE.setConfigInfo("");
        updateConfigInfo(true);
    }

    public void updateConfigInfo(boolean force) {
        updateConfigInfo(force, null);
    }

    /**
     * force 为 false 时已有配置则不请求；anchor 为主播时带上主播 id。
     */
    public void updateConfigInfo(boolean force, User anchor) {
        if (!force && getConfig() != null) {
            return;
        }
        HttpRequest.get(URL_CONFIG).tag(TAG).silent()
                .param("anchor_id", anchor != null ? anchor.getOriginIdStr() : null)
                .onSuccess(body -> {
                    ConfigResponse config = AppRuntime.fromJson(body.toString(), ConfigResponse.class);
                    if (config != null) {
                        mConfig = config;
                        AppPrefs.INSTANCE.setConfigInfo(body.toString());
                    }
                })
                .request();
    }
}
