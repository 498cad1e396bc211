/*
 * Each call returns a fresh builder from the shared client. Timeouts or interceptors changed on it
 * leave the shared client untouched.
 */
package qsbk.app.core.net.okhttp;

import http.HttpRequest;
import okhttp3.OkHttpClient;

/**
 * 下载用的 OkHttp 客户端：与请求共用一个客户端的连接池和线程池。
 */
public class OkHttpHelper {

    public static OkHttpClient.Builder getDownloadOkHttpClientBuilder() {
        return HttpRequest.getClient().newBuilder();
    }
}
