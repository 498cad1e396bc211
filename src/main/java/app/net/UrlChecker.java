/*
 * Probes a url with a GET on the shared OkHttp client and posts one of two Runnables to the app's
 * main handler. Any status below 400 counts as available. A url that cannot be built into a
 * request, and any network failure, both report unavailable.
 */
package app.net;

import app.common.AppRuntime;
import app.common.Logger;
import http.HttpRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 检查网页地址是否可用：请求该地址，应答 2xx / 3xx 为可用，结果在主线程回调。
 */
public class UrlChecker {

    private static final String TAG = "UrlChecker";

    public static void checkUrlIsAvailable(String url, Runnable onAvailable, Runnable onUnavailable) {
        Request request;
        try {
            request = new Request.Builder().url(HttpRequest.resolveUrl(url)).get().build();
        } catch (IllegalArgumentException e) {
            AppRuntime.getInstance().getHandler().post(onUnavailable);
            return;
        }
        HttpRequest.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.w(TAG, "check %s failed: %s", url, e.getMessage());
                AppRuntime.getInstance().getHandler().post(onUnavailable);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Only the status is needed, so the body is closed at once, which releases the
                // connection.
                response.close();
                Logger.d(TAG, "check %s: %d", url, code);
                AppRuntime.getInstance().getHandler().post(code < 400 ? onAvailable : onUnavailable);
            }
        });
    }
}
