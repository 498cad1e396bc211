/*
 * Takes a picture from the camera or the content picker and sends it to a square crop screen that
 * writes to a new cache file. The screen must forward its onActivityResult here. A gallery result
 * is cropped straight from its uri. A camera result first has the Bitmap in its "data" extra saved
 * as a JPEG in the cache directory. The crop result returns to the screen itself, because this
 * class handles only REQUEST_CONTENT and REQUEST_CAPTURE. submitPicture uploads any local file and
 * does not depend on the picking flow.
 */
package common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.Logger;
import app.common.ToastUtils;
import http.HttpRequest;

/**
 * Gets a picture from the camera or the gallery, crops it square (result Crop.REQUEST_CROP with
 * the cropped file) and uploads a picture file.
 */
public class PicGetHelper {
    private static final String TAG = "PicGetHelper";
    public static final int REQUEST_CAPTURE = 6701;
    public static final int REQUEST_CONTENT = 6702;

    /**
     * Told the url of an uploaded picture, or that the upload failed.
     */
    public abstract static class Callback {
        public abstract void onSuccess(String url);

        public void onFail() {
        }
    }

    /**
     * Told the url of an uploaded picture.
     */
    public abstract static class SubmitCallback extends Callback {
    }

    private final Activity mActivity;

    public PicGetHelper(Activity activity, Bundle savedState) {
        mActivity = activity;
    }

    public void getPicFromCapture() {
        mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    public void getPicFromContent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_CONTENT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result with no intent, ends here and nothing is started.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTENT && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == REQUEST_CAPTURE && data.getExtras() != null) {
            // The capture intent sets no output uri, so the camera returns only the small bitmap
            // in the "data" extra.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                File file = newFile("capture");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The JPEG is written at quality 90, and cropping starts only after the write
                    // succeeds; an IOException is logged and nothing is cropped.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    crop(Uri.fromFile(file));
                } catch (IOException e) {
                    Logger.e(TAG, "save capture failed", e);
                }
            }
        }
    }

    private File newFile(String prefix) {
        // The prefix keeps capture and crop files apart, and the millisecond timestamp keeps files
        // from separate calls apart.
        return new File(mActivity.getCacheDir(), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private void crop(Uri source) {
        Crop.of(source, Uri.fromFile(newFile("crop"))).asSquare().start(mActivity);
    }

    /**
     * Uploads the file as "file"; the reply's "url" goes to the callback.
     */
    public void submitPicture(String url, String localPath, String loadingText, Callback callback) {
        // The dialog is shown in onPreExecute and dismissed in onFinished, which HttpRequest runs
        // after either outcome. lifecycle(mActivity) drops every callback once the activity is no
        // longer active.
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(loadingText);
        HttpRequest.post(url)
                .lifecycle(mActivity)
                .file("file", new File(localPath))
                .onPreExecute(dialog::show)
                .onSuccess(json -> callback.onSuccess(json.optString("url")))
                .onFailed((code, msg) -> {
                    ToastUtils.Short(msg);
                    callback.onFail();
                })
                .onFinished(dialog::dismiss)
                .request();
    }
}
