/*
 * Subclasses call the protected helper. Each call runs Typeface.createFromAsset on the application
 * context's assets.
 */
package app.common;

import android.graphics.Typeface;

/**
 * Base of the font holders: loads a typeface from the app's assets.
 */
public class TypefaceLoader {

    protected static Typeface generateTypeFaceFromAsset(String assetPath) {
        return Typeface.createFromAsset(AppRuntime.getInstance().getAppContext().getAssets(), assetPath);
    }
}
