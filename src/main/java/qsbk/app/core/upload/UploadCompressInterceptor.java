/*
 * Shrinks and re-encodes image uploads as one step of the upload interceptor chain. process passes
 * every non-image task on unchanged. For image tasks, compressImage decodes the file downsampled,
 * scales it so neither side exceeds 1280, rotates it by its EXIF orientation and writes it as JPEG
 * quality 85 to a temp file. The resulting path, or null when any step throws, goes into
 * compressPath. The chain continues either way, so after a failed compression UploadTask.getPath
 * returns the original file.
 */
package qsbk.app.core.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import app.common.AppRuntime;
import app.common.CachePaths;
import util.ImageUtils;
import app.common.Logger;
import app.common.ScreenUtils;

/**
 * 上传时压缩拦截器
 */
public class UploadCompressInterceptor implements UploadInterceptor {
    /**
     * Upper bound in pixels for the longer side of the output image.
     */
    private static final int IMAGE_MAX = 1280;

    private String compressImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the full image is not decoded just to
            // measure it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int[] imageSize = getProperSize(options.outWidth, options.outHeight);

            options.inJustDecodeBounds = false;
            // The second pass decodes downsampled against the screen size to limit memory; the
            // exact target size comes from createScaledBitmap below.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options,
                    ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());

            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            Context context = AppRuntime.getInstance().getAppContext();
            Bitmap rotatedBitmap = ImageUtils.rotatingImage(Bitmap.createScaledBitmap(bitmap, imageSize[0], imageSize[1], true),
                    ImageUtils.getExifOrientation(context, Uri.fromFile(new File(path))));
            Logger.i("UploadManager", "UploadCompressInterceptor rotatingImage:" + path + ", degrees = " +
                    ImageUtils.getExifOrientation(context, Uri.fromFile(new File(path))));
            // Recycled only when it is not the bitmap about to be written, because with no scaling
            // or rotation the two can be the same object.
            if (bitmap != rotatedBitmap) {
                bitmap.recycle();
            }
            //图片压缩
            String compressPath = getOutPath();
            File compressFile = new File(compressPath);
            File storage = compressFile.getParentFile();
            if (storage != null && !storage.exists()) {
                //创建压缩目录
                boolean result = storage.mkdirs();
                Logger.d("UploadManager", "UploadCompressInterceptor mkdirs " + storage.getAbsolutePath() + " result " + result);
            }
            try (FileOutputStream fos = new FileOutputStream(compressFile)) {
                boolean compressResult = rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                if (compressResult) {
                    fos.flush();
                    // Returning inside try-with-resources still closes the stream; a false
                    // compress result falls through to return null.
                    return compressPath;
                }
            }
        } catch (Throwable e) {
            Logger.e("UploadManager", "UploadCompressInterceptor compressImage error", e);
        }
        return null;
    }

    /**
     * Keeps the aspect ratio while fitting the longer side to IMAGE_MAX. For example, 4000x3000
     * has ratio 1.333 and becomes 1280x960, 3000x4000 becomes 960x1280, and 2000x2000 takes the
     * else branch and becomes 1280x1280. Images already within the limit keep their size.
     */
    private int[] getProperSize(int rawW, int rawH) {
        int[] newSize = new int[2];
        if (rawW > IMAGE_MAX || rawH > IMAGE_MAX) {
            float ratio = (float) rawW / (float) rawH;
            if (ratio > 1) {
                newSize[0] = IMAGE_MAX;
                newSize[1] = Math.round(newSize[0] / ratio);
            } else {
                newSize[1] = IMAGE_MAX;
                newSize[0] = Math.round(newSize[1] * ratio);
            }
        } else {
            newSize[0] = rawW;
            newSize[1] = rawH;
        }
        return newSize;
    }

    public String getOutPath() {
        return CachePaths.getDownloadTempPath() + "temp.jpg";
    }

    @Override
    public void process(UploadTask task, UploadInterceptorCallback callback) {
        // isCompress is true for every image task, so only non-image tasks without the flag leave
        // here.
        if (!task.isCompress()) {
            callback.onContinue(task);
            return;
        }

        switch (task.type) {
            // Non-image types that asked for compression are passed on unchanged.
            default:
                callback.onContinue(task);
                break;
            case UploadTask.UploadType.IMAGE:
                task.compressPath = compressImage(task.path);
                callback.onContinue(task);
                break;
        }
    }
}
