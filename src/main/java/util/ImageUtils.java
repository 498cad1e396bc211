/*
 * Static helpers for decoding photos. They pick a power-of-two sample size from the bounds, rotate
 * a bitmap by a given angle, and read the EXIF orientation of a content Uri as degrees. A caller
 * reads the orientation, decodes with the sample size and then rotates by that angle.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

import app.common.Logger;

/**
 * 图片采样、旋转与 EXIF 方向
 */
public class ImageUtils {

    /**
     * 不小于目标宽高的最大 2 的幂采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // options must already hold outWidth and outHeight, as from a bounds-only decode.
        int inSampleSize = 1;
        // A zero or negative target means no reduction: 1.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Doubles while half the image still covers the target in both sides. Example: 4000x3000
        // with target 1000x750 gives halves 2000x1500. At 1 both fit, so it becomes 2. At 2, 1000
        // and 750 still fit, so it becomes 4. At 4, 500 is less than 1000, so the result is 4 and
        // the decode is 1000x750.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 旋转 degrees 度；0 度时原样返回
     */
    public static Bitmap rotatingImage(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including negatives, returns the same bitmap instance. Any other
        // angle returns a new bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels; the result's size fits the rotated bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * EXIF 中的方向，换算成度数
     */
    public static int getExifOrientation(Context context, Uri uri) {
        // try-with-resources closes the stream on every path, including the early return.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            // Only the three plain rotations map to degrees. Normal, mirrored, transposed and
            // missing tags all give 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Logger.w("ImageUtils", "exif %s: %s", uri, e.getMessage());
            return 0;
        }
    }
}
