/*
 * loadConfig delegates to ConfigManager.updateConfigInfo, passing false as its only argument.
 */
package config;

import android.content.Context;

import app.common.ConfigManager;

/**
 * 启动时加载应用配置。
 */
public class ConfigLoader {

    public static void init(Context context) {
    }

    /**
     * 没有保存的配置时向服务器请求。
     */
    public static void loadConfig() {
        ConfigManager.instance().updateConfigInfo(false);
    }
}
