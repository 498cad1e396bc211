/*
 * Reads app identity from the package: the distribution channel, version name and code, build time
 * and device id. The channel is cached in a static field that only ever takes non-empty values. It
 * is filled from manifest meta-data on first need, or set earlier by a caller, for example with
 * the value singleChannelFromZipFile reads from the installed package's zip comment. Package and
 * meta-data lookups fall back to an empty string, 0 or null instead of throwing.
 */
package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

import io.reactivex.Single;

/**
 * 应用信息：渠道、版本、构建时间、设备标识。
 * 渠道取自清单 meta-data UMENG_CHANNEL，构建时间取自 meta-data BUILD_TIME（yyyyMMddHHmm）。
 */
public class AppInfo {

    private static final String CLOUD_TEST_CHANNEL_PREFIX = "cloudtest";
    private static final String OPPO_CHANNEL = "oppo";

    /**
     * This stays null until a non-empty channel is found, and once it is set the meta-data is no
     * longer read.
     */
    private static String sChannel;
    private static String sDeviceId;

    public static String getUmengChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static void setChannelIfNeed(String channel) {
        // Empty input is ignored, so a channel that is already set is never cleared.
        if (!TextUtils.isEmpty(channel)) {
            sChannel = channel;
        }
    }

    public static String getChannel(Context context) {
        // If the meta-data value is empty too, the field stays unset, null is returned and the
        // lookup repeats on the next call.
        if (TextUtils.isEmpty(sChannel)) {
            setChannelIfNeed(getUmengChannel(context));
        }
        return sChannel;
    }

    public static String getChannel() {
        return getChannel(AppRuntime.getInstance().getAppContext());
    }

    /**
     * 渠道名前缀，如 "oppo_01" 的 "oppo"。
     */
    public static String getAppChannelPrefix(Context context) {
        String channel = getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        int index = channel.indexOf('_');
        // The channel is cut at the first underscore only when that is not the first character.
        // For example, "abc_01" gives "abc", while "_01" and "abc" come back whole.
        return index > 0 ? channel.substring(0, index) : channel;
    }

    public static boolean isCloudTestChannel() {
        String channel = getChannel();
        // A null channel counts as not being the test channel.
        return channel != null && channel.startsWith(CLOUD_TEST_CHANNEL_PREFIX);
    }

    public static boolean isOppoChannel() {
        return OPPO_CHANNEL.equals(getAppChannelPrefix(AppRuntime.getInstance().getAppContext()));
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersionName() {
        return getAppVersion();
    }

    public static int getAPPVersionCode() {
        PackageInfo info = getPackageInfo();
        // The result is 0 when the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getBuildTime() {
        return getMetaData(AppRuntime.getInstance().getAppContext(), "BUILD_TIME");
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceId() {
        return getDeviceId(false);
    }

    /**
     * 系统的 ANDROID_ID；force 时不使用缓存。
     */
    public static String getDeviceId(boolean force) {
        // A null or empty system value is stored as it is, so it is read again on the next call.
        if (force || TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = Settings.Secure.getString(AppRuntime.getInstance().getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return sDeviceId;
    }

    /**
     * 读取安装包 zip 注释中写入的渠道号（"channel=xxx"），读不到时发出错误。
     */
    public static Single<String> singleChannelFromZipFile(Context context) {
        // fromCallable defers the zip read until subscription, and an IOException from opening the
        // file reaches subscribers as an error.
        return Single.fromCallable(() -> {
            File apk = new File(context.getApplicationInfo().sourceDir);
            try (ZipFile zip = new ZipFile(apk)) {
                String comment = zip.getComment();
                // The value after the prefix is trimmed, so "channel= abc " yields "abc". A
                // missing or different comment yields an empty string, not an error.
                if (comment != null && comment.startsWith("channel=")) {
                    return comment.substring("channel=".length()).trim();
                }
                return "";
            }
        });
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppRuntime.getInstance().getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A meta-data value of any type is turned into text with String.valueOf, and a missing
            // key gives an empty string.
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            return value != null ? String.valueOf(value) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
