/*
 * Fetches an image on a new thread with the shared client, decodes it with BitmapFactory and hands
 * the result to the main thread. A bad url, a network error, a non-2xx status, a missing body or
 * bytes that cannot be decoded all end in fail(), so exactly one of call or fail runs for each
 * request.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import app.common.AppRuntime;
import http.HttpRequest;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 取网络图片为 Bitmap，回调在主线程。
 */
public class ImageProvider {

    public interface ImageLoadCallback {
        void call(Bitmap bitmap);

        void fail();
    }

    public void getCacheBitmap(Context context, String url, ImageLoadCallback callback) {
        new Thread(() -> {
            Bitmap bitmap = null;
            // The url is used exactly as given, without HttpRequest.resolveUrl, so ".example"
            // hosts are not rewritten here.
            try (Response response = HttpRequest.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                }
            } catch (IOException | IllegalArgumentException ignored) {
            }
            final Bitmap result = bitmap;
            AppRuntime.getInstance().runOnUiThread(() -> {
                if (result != null) {
                    callback.call(result);
                } else {
                    callback.fail();
                }
            });
        }, "ImageProvider").start();
    }
}
