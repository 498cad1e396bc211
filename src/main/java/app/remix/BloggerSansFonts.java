/*
 * Lazily loads three typeface variants (regular, bold and light) from bundled font assets through
 * the inherited generateTypeFaceFromAsset. Each one is cached in a static soft reference, so the
 * memory can be reclaimed under pressure and the font is loaded again on the next request.
 */
package app.remix;

import android.graphics.Typeface;

import java.lang.ref.SoftReference;

import app.common.TypefaceLoader;

public class BloggerSansFonts extends TypefaceLoader {
    private static SoftReference<Typeface> sBloggerSansFont;
    private static SoftReference<Typeface> sBloggerSansFontBold;
    private static SoftReference<Typeface> sBloggerSansFontLight;

    public static Typeface getBloggerSansFont() {
        // Loads again when nothing has been cached yet or the garbage collector has cleared the
        // soft reference; the bold and light getters use the same check.
        if (null == sBloggerSansFont || null == sBloggerSansFont.get()) {
            sBloggerSansFont = new SoftReference<>(generateTypeFaceFromAsset("fonts/Blogger Sans.ttf"));
        }
        return sBloggerSansFont.get();
    }

    public static Typeface getBloggerSansFontBold() {
        if (null == sBloggerSansFontBold || null == sBloggerSansFontBold.get()) {
            sBloggerSansFontBold = new SoftReference<>(generateTypeFaceFromAsset("fonts/Blogger Sans-Bold.ttf"));
        }
        return sBloggerSansFontBold.get();
    }

    public static Typeface getBloggerSansFontLight() {
        if (null == sBloggerSansFontLight || null == sBloggerSansFontLight.get()) {
            sBloggerSansFontLight = new SoftReference<>(generateTypeFaceFromAsset("fonts/Blogger Sans-Light.ttf"));
        }
        return sBloggerSansFontLight.get();
    }


}
