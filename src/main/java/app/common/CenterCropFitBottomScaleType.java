/*
 * Builds a Fresco scale transform whose mode depends on the screen's aspect ratio. On screens
 * taller than 16:9 it center-crops the image. On other screens it fits the image to the parent's
 * width and aligns it to the bottom edge.
 */
package app.common;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class CenterCropFitBottomScaleType extends ScalingUtils.AbstractScaleType {

    public static final ScalingUtils.ScaleType INSTANCE = new CenterCropFitBottomScaleType();

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                                 float focusX, float focusY,float minScaleX, float minScaleY) {
        int screenWidth = ScreenUtils.getScreenExactWidth();
        int screenHeight = ScreenUtils.getScreenExactHeight();

        // Compares width/height with 9/16 without division. For example, 1080x2340 gives 17280 <
        // 21060, which is true, so the crop is used; 1080x1920 gives 17280 < 17280, which is
        // false.
        boolean infinityDisplay = screenWidth * 16 < screenHeight * 9;

        Logger.d("ScaleTypeUtils","screen width=" + screenWidth + " height=" + screenHeight
                + ", child width=" + childWidth + " height=" + childHeight +
                ", infinity display is " + infinityDisplay + ", scale type is " + (infinityDisplay ? "centerCrop" : "fitXBottom"));

        float scale, tx, ty;
        if (infinityDisplay) {
            // centerCrop
            tx = parentRect.left;
            ty = parentRect.top;
            // Takes the larger of the two minimum scales so both axes cover the parent. The image
            // is then centered along the axis that overflows.
            if (minScaleY > minScaleX) {
                scale = minScaleY;
                tx += 0.5f * (parentRect.width() - childWidth * scale);
            } else {
                scale = minScaleX;
                ty += 0.5f * (parentRect.height() - childHeight * scale);
            }
        } else {
            // fit x and bottom
            scale = minScaleX;
            tx = parentRect.left;
            // Puts the scaled image's bottom on the parent's bottom. When the scaled height
            // exceeds the parent, ty falls above the top and the top of the image is cut off.
            ty = parentRect.top + parentRect.height() - childHeight * scale;
        }

        outTransform.setScale(scale, scale);
        outTransform.postTranslate((int) (tx + 0.5f), (int) (ty + 0.5f));
    }
}
