/*
 * Replaces the paint's typeface both when text is measured and when it is drawn, so layout and
 * rendering agree.
 */
package text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Style the text with a custom {@link Typeface}.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface newType;

    /**
     * Create a new span for the given type face.
     */
    public CustomTypefaceSpan(Typeface aType) {
        newType = aType;
    }

    private static void applyCustomTypeFace(Paint paint, Typeface typeface) {
        Typeface oldTypeFace = paint.getTypeface();

        int oldStyle = (oldTypeFace == null) ? 0 : oldTypeFace.getStyle();

        if (typeface != null) {
            // fake holds the style bits the old typeface had but the new one lacks; e.g. old
            // BOLD_ITALIC (3) and new NORMAL (0) give 3, so both fake bold and a -0.25 skew are
            // applied.
            int fake = oldStyle & ~typeface.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
        }

        // A null typeface is still set, with no style simulated.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }
}
