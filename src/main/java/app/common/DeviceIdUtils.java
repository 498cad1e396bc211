/*
 * Hands out a device id: the platform id from AppInfo once the privacy policy is accepted and
 * READ_PHONE_STATE is granted, and a local id otherwise. Both conditions are checked on every
 * call, so the answer switches as soon as consent or permission changes.
 */
package app.common;

import android.Manifest;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdUtils {

    private static final String PREFIX = "A987CD20BE654321";
    private static String sDeviceId = "";

    static {
        initLocalDeviceId();
    }

    /**
     * 获取Did
     */
    public static String getDeviceId() {
        //同意隐私政策、并且有READ_PHONE_STATE权限时可以获取真实did
        return hasAgreePrivacyProtocol() && PermissionUtils.checkPermission(AppRuntime.getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE)
            ? AppInfo.getDeviceId() : sDeviceId;
    }

    public static String getDeviceId(boolean force) {
        //同意隐私政策、并且有READ_PHONE_STATE权限时可以获取真实did
        return hasAgreePrivacyProtocol() &&  PermissionUtils.checkPermission(AppRuntime.getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE)
            ? AppInfo.getDeviceId(force) : sDeviceId;
    }

    private static boolean hasAgreePrivacyProtocol() {
        return AppPrefs.INSTANCE.getUserPrivacyPolicy();
    }

    /**
     * 获取本地自己生成的did
     */
    private static void initLocalDeviceId() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        sDeviceId = prefs.getDid();
        if (TextUtils.isEmpty(sDeviceId)) {
            // Generated only when prefs hold none, then saved so it stays the same across
            // launches: the fixed 16-character prefix plus the first 16 characters of an MD5 of a
            // random UUID.
            sDeviceId = PREFIX + Md5Utils.encryptMD5(UUID.randomUUID().toString()).substring(0, 16);
            prefs.setDid(sDeviceId);
        }
    }
}
