/*
 * Decides whether the one-to-one video feature still lacks permissions, and shows the permission
 * dialog. Anchors need a wider set than ordinary users.
 */
package qsbk.app.ovo;

import android.Manifest;
import android.content.Context;

import app.common.PermissionUtils;

import permission.NotificationSwitchUtils;
import permission.OverlayPermissionUtils;

import qsbk.app.stream.widget.LivePermissionDialog;

public final class OvoPermissionHelper {

    public static boolean isNeedRequestPermission(Context activity) {
        // The role comes from OvoHelper.isAnchor, so a logged-out user is checked as an ordinary
        // user.
        return OvoHelper.isAnchor() ? isNeedRequestPermissionOfAnchor(activity) : isNeedRequestPermissionOfUser(activity);
    }

    public static boolean isNeedRequestPermissionOfAnchor(Context activity) {
        // True as soon as any one of the seven checks fails: camera, microphone, storage, both
        // location permissions, overlay, or notifications.
        return !PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO)
                || !PermissionUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || !OverlayPermissionUtils.checkPermission(activity)
                || !NotificationSwitchUtils.isEnabled();
    }

    public static boolean isNeedRequestPermissionOfUser(Context activity) {
        // Ordinary users need only camera and microphone.
        return !PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static void showRequestPermissionDialogOfAnchor(Context activity) {
        // The dialog title comes from the user_ovo_video string resource.
        LivePermissionDialog.show(activity, activity.getString(R.string.user_ovo_video),
                true, true, 0);
    }
}
