/*
 * Looks up colors, color lists and drawables through ContextCompat with the application context,
 * so callers need no Context of their own.
 */
package app.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Compat resource lookups on the application context.
 */
public class ResourceCompat {

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(AppRuntime.getInstance().getAppContext(), id);
    }

    public static ColorStateList getColorStateList(@ColorRes int id) {
        return ContextCompat.getColorStateList(AppRuntime.getInstance().getAppContext(), id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(AppRuntime.getInstance().getAppContext(), id);
    }
}
