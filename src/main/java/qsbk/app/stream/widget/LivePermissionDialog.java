/*
 * Builds, shows and returns an alert dialog with the given title. The message is fixed, and it has
 * a cancel button and a settings button. The settings button opens the app's detail page in system
 * settings. Cancelling by back and by touching outside are set apart.
 */
package qsbk.app.stream.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import app.common.SettingsJumper;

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
                        SettingsJumper.jumpAppDetailSettings((Activity) context))
                .setCancelable(cancelable)
                .create();
        // Set on the built dialog because the builder has no outside-touch option. This is
        // independent of setCancelable above.
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
        // Returned already showing, so the caller can keep it and dismiss it later.
        return dialog;
    }
}
