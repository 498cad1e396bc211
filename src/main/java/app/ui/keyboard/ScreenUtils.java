/*
 * Static screen helpers for keyboard and layout code: window full-screen flags, screen size and
 * aspect ratio, and system bar heights read from the platform "dimen" resources. isFullScreen
 * guesses a tall display from its real size, and isNavigationBarShow uses that guess together with
 * a MIUI setting, then window insets, then real versus usable display size, then hardware keys,
 * choosing a test by API level. getNavigationBarHeight reports the bar height only when
 * isNavigationBarShow says the bar is visible.
 */
package app.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.common.DisplayUtils;
import app.common.RomUtils;

/**
 * Desc:屏幕相关
 */
public class ScreenUtils {

    /**
     * About 1.778. Displays taller than this ratio count as full-screen in isFullScreen.
     */
    private static final float PHONE_NORMAL_SCREEN = 16f / 9f;
    /**
     * Height floor in pixels for isFullScreen.
     */
    private static final float PHONE_NORMAL_720P = 1280f;
    private static final float PHONE_NORMAL_1080P = PHONE_NORMAL_720P * 1.5f;
    /**手势导航*/
    private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    private static final int   NAVIGATION_GESTURE_OFF = 0;

    private static final String NAVIGATION = "navigationBarBackground";

    /**
     * 隐藏系统状态栏 (全屏)
     */
    public static void hideStatusBar(@NonNull Window window) {
        // 设置全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Always true on supported levels, so the decor view also receives the full-screen
        // visibility flag.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
        if (mode != 0) {
            // This replaces all other system UI visibility flags on the decor view.
            window.getDecorView().setSystemUiVisibility(mode);
        }
    }

    /**
     * 是否vivo双击全面屏手势启用
     *
     * @param context -上下文
     * @return -是否启用
     */
    public static boolean vivoNavigationGestureEnabled(Context context) {
        // Reads a secure setting, defaulting to 0 (off) when the setting is absent.
        int val = Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF);
        return val != NAVIGATION_GESTURE_OFF;
    }
    /**
     * 取消全屏
     */
    public static void clearFullScreen(@NonNull Activity activity) {
        // 清除全屏
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 是否处于全屏模式
     *
     * @param window -当前窗口
     * @return -是否处于全屏
     */
    public static boolean isFullScreenMode(Window window) {
        if (window == null) {
            return false;
        }
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Checks the flag bit alone, so other window flags do not affect the result.
        return (window.getAttributes().flags & flag) == flag;
    }

    public static boolean isFullScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17 the real metrics include the system bars; older levels get only the usable
        // area.
        if (Build.VERSION.SDK_INT >= 17) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        int heightPixels = metrics.heightPixels;
        // Guards the division below.
        if (metrics.widthPixels == 0) {
            return false;
        }
        // Both conditions must hold. Example: 1080x2400 gives 2.22 > 1.778 and 2400 > 1280, so
        // true; 1200x1920 gives 1.6, so false.
        boolean isFullScreen = (heightPixels / (metrics.widthPixels * 1f) > PHONE_NORMAL_SCREEN)
                && (heightPixels > PHONE_NORMAL_720P);
        return isFullScreen;
    }

    /**
     * A null activity yields 0, which getScreenAspectRatio treats as unknown.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return DisplayUtils.getScreenHeight(activity);
    }

    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return DisplayUtils.getScreenWidth(activity);
    }

    @SuppressLint("InternalInsetResource")
    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        if (activity == null) {
            return navigationBarHeight;
        }
        if (!isNavigationBarShow(activity)) {
           return navigationBarHeight;
        }
        Resources res = activity.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * Same lookup as getNavigationBarHeight without the visibility check; isNavigationBarShow uses
     * it to avoid calling itself.
     */
    private static int getNavigationHeight(Context context) {
        int navigationBarHeight = 0;
        if (context == null) {
            return navigationBarHeight;
        }
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * The context is not null-checked, unlike the other height helpers.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Width over height, e.g. 1080/2340 ≈ 0.46; a zero height, including a null activity, returns
     * 1.0.
     */
    public static float getScreenAspectRatio(Activity activity) {
        float result = 1.0F;
        int height = getScreenHeight(activity);
        if (height == 0) {
            return result;
        }
        int width = getScreenWidth(activity);
        result = width * 1F / height;
        return result;
    }

    public static boolean isNavigationBarShow(Activity activity) {
        if (activity == null) {
            return false;
        }
        // 判断小米设备全面屏模式
        if (isFullScreen(activity) && RomUtils.isMIUI()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.getWindow() != null
                && activity.getWindow().getDecorView().getRootWindowInsets() != null) {
            // Shown only when the bottom inset exactly equals the system bar dimension; any other
            // inset, including 0, means not shown.
            return activity.getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetBottom() == getNavigationHeight(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            display.getSize(displaySize);
            display.getRealSize(realDisplaySize);
            // Example: real height 2340 and usable height 2214 give 126, so the bar counts as
            // shown.
            int navigationBarHeight = realDisplaySize.y - displaySize.y;
            return navigationBarHeight != 0;
        } else {
            // Before API 17, a device with neither a permanent menu key nor a back key is assumed
            // to use an on-screen bar.
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

}
