/*
 * Shows toasts through ToastCompat using the application context from AppRuntime, so callers need
 * no Context. The resource-id overloads resolve the string first and then forward.
 */
package app.common;

import android.widget.Toast;

import pe.ToastCompat;

/**
 * Toast helper
 */
public class ToastUtils {

    public static void Long(String message){
        ToastCompat.show(AppRuntime.getInstance().getAppContext(), message, Toast.LENGTH_LONG, true, true);
    }

    public static void Short(String message){
        ToastCompat.show(AppRuntime.getInstance().getAppContext(), message, Toast.LENGTH_SHORT, true, true);
    }

    public static void Long(int resId){
        Long(AppRuntime.getString(resId));
    }

    public static void Short(int resId){
        Short(AppRuntime.getString(resId));
    }

    /**
     * Only this overload and its resource-id twin let the caller choose the last ToastCompat flag;
     * the others always pass true.
     */
    public static void Short(String message, boolean sameCancel){
        ToastCompat.show(AppRuntime.getInstance().getAppContext(), message, Toast.LENGTH_SHORT, true, sameCancel);
    }

    public static void Short(int resId, boolean sameCancel){
        Short(AppRuntime.getString(resId), sameCancel);
    }
}
