/*
 * Both switches read the channel from AppInfo on every call; nothing is cached.
 */
package app.config;

import app.common.AppInfo;

/**
 * 构建环境开关：dev 渠道为开发模式，开发模式与云测渠道使用测试环境。
 */
public class AppConfig {

    public static boolean isDevMode() {
        return "dev".equals(AppInfo.getChannel());
    }

    public static boolean isTestMode() {
        return isDevMode() || AppInfo.isCloudTestChannel();
    }
}
