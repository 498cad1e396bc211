/*
 * Reports MIUI when the system property read through SystemProperties.get is non-empty.
 */
package app.common;

import android.text.TextUtils;

/**
 * Which vendor system the phone runs.
 */
public class RomUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(SystemProperties.get(KEY_MIUI_VERSION_NAME, ""));
    }
}
