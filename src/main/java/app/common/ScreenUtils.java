/*
 * Screen measures in pixels, plus navigation bar switches. Sizes come from the app context's
 * display metrics, from the real metrics of the default display, or from dimension resources. The
 * bar methods replace the decor view's whole system UI flag set.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕尺寸与系统栏。
 */
public class ScreenUtils {

    public static int dp2Px(float dp) {
        // Uses the system density, rounded. For example, at density 2.75, 16 dp is 44 px, and 10
        // dp is 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * 应用可用的屏幕宽度（不含导航栏）。
     */
    public static int getScreenWidth() {
        return AppRuntime.getInstance().getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppRuntime.getInstance().getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕真实宽度（含系统栏）。
     */
    public static int getScreenExactWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getScreenExactHeight() {
        return getRealMetrics().heightPixels;
    }

    public static int getDimen(int dimenResId) {
        return AppRuntime.getInstance().getAppContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getStatusBarHeight() {
        // Delegates to the class of the same simple name in app.ui.keyboard, hence the full name.
        return app.ui.keyboard.ScreenUtils.getStatusBarHeight(AppRuntime.getInstance().getAppContext());
    }

    /**
     * 全屏：内容延伸到导航栏下。
     */
    public static void setTransparentNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        // With immersive sticky, a swipe shows the bars for a while and they hide again without
        // the app resetting flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setNonTransparentNavigationBar(Activity activity) {
        // Clears every system UI flag, including any set elsewhere.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private static DisplayMetrics getRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppRuntime.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
