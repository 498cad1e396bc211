/*
 * Checks and requests runtime permissions and shows a rationale dialog. requestPermissions only
 * starts the system prompt. The answer arrives in the activity's onRequestPermissionsResult with
 * the request code, which is 1000 by default. askForPermission builds a SimpleDialog whose buttons
 * call a PermissionCallback and shows it through AppRuntime.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;

/**
 * 运行时权限。
 */
public class PermissionUtils {

    public static final int REQUEST_CODE_PERMISSIONS = 1000;

    public static boolean checkPermission(Context context, String permission) {
        // A null context gives false instead of an exception.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 说明需要权限的原因，由用户选择去开启或取消。
     */
    public static void askForPermission(FragmentActivity activity, String message, PermissionCallback callback,
                                        String positiveText, String negativeText) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(qsbk.app.core.R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // callback may be null; then only the builder's own handling runs.
                if (callback != null) {
                    callback.onPositiveAction();
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                if (callback != null) {
                    callback.onNegativeAction();
                }
            }
        };
        builder.message(message).positiveAction(positiveText)
                .negativeAction(negativeText != null ? negativeText : activity.getString(android.R.string.cancel));
        AppRuntime.showDialogFragment(activity, builder);
    }

    /**
     * 说明需要权限的原因，可去设置中开启。
     */
    public static void askForPermission(FragmentActivity activity, String message) {
        askForPermission(activity, message, new PermissionCallback() {
            @Override
            public void onPositiveAction() {
                // Positive opens this app's settings page; negative does nothing beyond the
                // dialog's own handling.
                SettingsJumper.jumpAppDetailSettings(activity);
            }
        }, "去开启", null);
    }

    public static class DialogCallback extends PermissionCallback {
    }

    public static class PermissionCallback {

        /**
         * Both actions are no-ops, so a caller overrides only the one it needs.
         */
        public void onPositiveAction() {
        }

        public void onNegativeAction() {
        }
    }
}
