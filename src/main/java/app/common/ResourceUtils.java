/*
 * Static helpers that resolve resource ids through the application context from AppRuntime, so
 * callers need no Context. Colors, color lists and drawables go through ResourceCompat; the rest
 * go through Resources directly.
 */
package app.common;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ResourceUtils {

    /**
     * 获得图片
     */
    public static android.graphics.Bitmap getBitmap(@DrawableRes int id) {
        Resources res = AppRuntime.getInstance().getAppContext().getResources();
        // decodeResource returns null when the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * 获得颜色
     */
    public static int getColor(@ColorRes final int id) {
        return ResourceCompat.getColor(id);
    }


    public static ColorStateList getColorStateList(@ColorRes final int id) {
        return ResourceCompat.getColorStateList(id);
    }

    /**
     * 获得尺寸
     */
    public static int getDimen(@DimenRes final int id) {
        Resources res = AppRuntime.getInstance().getAppContext().getResources();
        // Converts the dimension to whole pixels, e.g. 1.5dp at density 2 gives 3.
        return res.getDimensionPixelSize(id);
    }

    /**
     * 通过id获取定义在drawable或mipmap中的Drawable
     *
     * @param drawableId drawableId
     * @return Drawable
     */
    public static Drawable getDrawable(@DrawableRes final int drawableId) {
        // Id 0 returns null without a lookup.
        return drawableId == 0 ? null : ResourceCompat.getDrawable(drawableId);
    }


    @ColorInt
    public static int parseColor(String colorStr, @ColorInt int default_) {
        try {
            // Strings that Color.parseColor rejects with IllegalArgumentException, such as "#12",
            // fall back to default_.
            return Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return default_;
        }
    }

    /**
     * Res ID to text:
     */
    public static String getStr(@StringRes int id) {
        Resources res = AppRuntime.getInstance().getAppContext().getResources();
        return res.getString(id);
    }

    public static String getStr(@StringRes int id, Object... formatArgs) {
        Resources res = AppRuntime.getInstance().getAppContext().getResources();
        // formatArgs fill the string's format placeholders, e.g. "%1$d items" with 3 gives "3
        // items".
        return res.getString(id, formatArgs);
    }

    public static String[] getStrArray(@ArrayRes int id) {
        Resources res = AppRuntime.getInstance().getAppContext().getResources();
        // An unknown id throws Resources.NotFoundException rather than returning null.
        return res.getStringArray(id);
    }

}
