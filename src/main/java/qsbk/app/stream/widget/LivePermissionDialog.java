package qsbk.app.stream.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import qsbk.app.stream.R;

/**
 * Tells which permissions a feature lacks and leads to the app's system settings to grant them.
 */
public class LivePermissionDialog {

    public static AlertDialog show(Context context, String title, boolean cancelable,
                                   boolean cancelOutside, int themeResId) {
        AlertDialog dialog = new AlertDialog.Builder(context, themeResId)
                .setTitle(title)
                .setMessage(R.string.live_permission_dialog_message)
                .setNegativeButton(R.string.live_permission_dialog_cancel, null)
                .setPositiveButton(R.string.live_permission_dialog_settings, (d, which) ->
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
        return dialog;
    }
}
