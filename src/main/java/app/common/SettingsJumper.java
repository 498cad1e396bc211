/*
 * Opens this app's system details screen through a package: URI built from the activity's package
 * name; a null activity does nothing.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsJumper {

    /**
     * 打开本应用的系统设置详情页。
     */
    public static void jumpAppDetailSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
