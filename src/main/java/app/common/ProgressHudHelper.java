/*
 * Shows and hides a spinning KProgressHUD. The shorter show overloads fall through to the full one
 * with the loading string, not cancellable, dim 0.5 and no back listener. When a back listener is
 * given, reflection reaches the HUD's private dialog field to install a key listener before the
 * HUD is shown. hide ignores null and swallows any error from dismiss.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Field;

import qsbk.app.core.R;

public class ProgressHudHelper {

    public static void hide(KProgressHUD progressHUD) {
        if (progressHUD != null) {
            try {
                progressHUD.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static KProgressHUD show(Context context) {
        return show(context, AppRuntime.getString(R.string.progress_dialog_loading));
    }

    public static KProgressHUD show(Context context, String label) {
        return show(context, label, false);
    }

    public static KProgressHUD show(Context context, String label, boolean cancelable) {
        return show(context, label, cancelable, 0.5F, null);
    }

    public static KProgressHUD show(Context context, String label, boolean cancelable, float dimAmount, @Nullable OnBackPressedListener backPressedListener) {
        final KProgressHUD progressHUD = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(cancelable)
                .setAnimationSpeed(2)
                .setDimAmount(dimAmount);
        if (backPressedListener != null) {
            Field field = null;
            // If the field lookup or read fails, the error is printed and the HUD is still shown,
            // just without back handling.
            try {
                Class<? extends KProgressHUD> aClass = progressHUD.getClass();
                field = aClass.getDeclaredField("mProgressDialog");
                field.setAccessible(true);
                Dialog dialog = (Dialog) field.get(progressHUD);
                if (dialog != null) {
                    dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                        Logger.d("VoiceRecord", System.identityHashCode(progressHUD) + "->onKey:" + keyCode + "，action:" + event.getAction() + "，repeatCount:" + event.getRepeatCount());
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Only the key release with no repeats calls the listener, so one
                            // press triggers it once. Its result decides whether the back key is
                            // consumed; returning false leaves the dialog's normal back handling.
                            if (event.getAction() == KeyEvent.ACTION_UP
                                    && event.getRepeatCount() == 0) {
                                return backPressedListener.onBackPressed();
                            }
                        }
                        return false;
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Restores the accessibility flag whether or not the read succeeded.
                if (field != null) {
                    field.setAccessible(false);
                }
            }
        }
        progressHUD.show();
        return progressHUD;
    }

    public interface OnBackPressedListener {

        /**
         * @return true if handled event
         */
        boolean onBackPressed();
    }
}
