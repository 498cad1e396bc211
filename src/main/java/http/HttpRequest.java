/*
 * Builds and sends one HTTP call through a single shared OkHttp client. A caller starts with get,
 * post or url and chains setters that only store state. request() then runs onPreExecute, merges
 * the provider's params, builds the request and enqueues it, and it returns the Call, or null for
 * an invalid url. The reply's JSON err field decides success. Every outcome is posted to the main
 * handler, where callbacks are dropped once the bound lifecycle has ended; the finish callback
 * runs last on both paths.
 */
package http;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.common.AppRuntime;
import app.common.Logger;
import app.common.MapProvider;
import app.common.ToastUtils;
import net.UrlUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import qsbk.app.core.net.response.BaseResponse;
import session.UserSession;

/**
 * 网络请求构造器：get/post 一个 url，设置参数与回调后 request() 异步发出，回调在主线程执行。
 * 服务器应答 {"err":0, ...} 为成功，err 非 0 时以 err 和 err_msg 回调失败。
 * 占位域名（api. / test1. / live. / pay. / static. / config.）按前缀换成 UrlUtils 中设置的域名。
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * 网络异常等无应答时的错误码
     */
    public static final int ERROR_NETWORK = -1;

    /**
     * The 10 s connect and 15 s read timeouts apply to every user of getClient, including
     * UrlChecker, Downloader and ImageProvider.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * 应用共用的 OkHttp 客户端（连接池与线程池只有一份）。
     */
    public static OkHttpClient getClient() {
        return sClient;
    }

    public interface PreExecuteCallback {
        void call();
    }

    public interface SuccessCallback {
        void call(JSONObject body);
    }

    public interface SuccessResponseCallback {
        void call(BaseResponse response);
    }

    public interface FailureCallback {
        void call(int code, String msg);
    }

    public interface FinishCallback {
        void call();
    }

    private final String mUrl;
    private boolean mPost;
    private String mTag;
    private boolean mSilent;
    /**
     * The field is an Object because lifecycle accepts either an Activity or a LifecycleOwner; any
     * other value never counts as ended.
     */
    private Object mLifecycle;
    /**
     * Because this is a HashMap, parameters go out in hash order, not call order, and a repeated
     * key keeps its last value.
     */
    private final Map<String, String> mParams = new HashMap<>();
    private MapProvider mParamsProvider;
    private String mFileName;
    private File mFile;
    private PreExecuteCallback mPreExecuteCallback;
    private SuccessCallback mSuccessCallback;
    private SuccessResponseCallback mSuccessResponseCallback;
    private FailureCallback mFailureCallback;
    private FinishCallback mFinishCallback;

    private HttpRequest(String url, boolean post) {
        mUrl = url;
        mPost = post;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, false);
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, true);
    }

    public static HttpRequest url(String url) {
        return new HttpRequest(url, false);
    }

    /**
     * This clears only mPost. After file() has been called, buildRequest still sends a multipart
     * POST, because mFile is checked first.
     */
    public HttpRequest get() {
        mPost = false;
        return this;
    }

    public HttpRequest tag(String tag) {
        mTag = tag;
        return this;
    }

    /**
     * 失败时不提示
     */
    public HttpRequest silent() {
        return isSilent(true);
    }

    public HttpRequest isSilent(boolean silent) {
        mSilent = silent;
        return this;
    }

    /**
     * 页面（Activity、LifecycleOwner）结束后不再回调。
     */
    public HttpRequest lifecycle(Object owner) {
        mLifecycle = owner;
        return this;
    }

    public HttpRequest param(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public HttpRequest params(String key, String value) {
        return param(key, value);
    }

    public HttpRequest params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                param(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * 参数在 request() 时才取。
     */
    public HttpRequest params(MapProvider provider) {
        // Only one provider is kept. Its map is merged when request() runs, after the explicit
        // params, so a key it returns overrides an explicit one; a null map adds nothing.
        mParamsProvider = provider;
        return this;
    }

    /**
     * Sends the request as a multipart POST carrying the file under name, with the params.
     */
    public HttpRequest file(String name, File file) {
        mPost = true;
        mFileName = name;
        mFile = file;
        return this;
    }

    public HttpRequest onPreExecute(PreExecuteCallback callback) {
        mPreExecuteCallback = callback;
        return this;
    }

    public HttpRequest onSuccess(SuccessCallback callback) {
        mSuccessCallback = callback;
        return this;
    }

    public HttpRequest onSuccessCallback(SuccessResponseCallback callback) {
        mSuccessResponseCallback = callback;
        return this;
    }

    public HttpRequest onFailed(FailureCallback callback) {
        mFailureCallback = callback;
        return this;
    }

    public HttpRequest onFinished(FinishCallback callback) {
        mFinishCallback = callback;
        return this;
    }

    public Call request() {
        // onPreExecute runs on the caller's thread before the url is checked. An invalid url still
        // reaches onFinished through deliverFailure, so a dialog shown here is still dismissed.
        if (mPreExecuteCallback != null) {
            mPreExecuteCallback.call();
        }
        if (mParamsProvider != null) {
            params(mParamsProvider.get());
        }
        Request httpRequest;
        try {
            httpRequest = buildRequest();
        } catch (IllegalArgumentException e) {
            deliverFailure(ERROR_NETWORK, "invalid url: " + mUrl);
            return null;
        }
        Logger.d(TAG, "request %s: %s", mTag, httpRequest.url());
        Call call = sClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read as a string on OkHttp's thread; a missing body becomes
                // "", which then fails JSON parsing.
                String body = response.body() != null ? response.body().string() : "";
                response.close();
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // For a body that is not JSON, a 2xx reply gives ERROR_NETWORK and any other
                    // status gives the negated status; for example, an HTML 502 page gives -502.
                    deliverFailure(response.isSuccessful() ? ERROR_NETWORK : -response.code(), "bad response: " + response.code());
                    return;
                }
                // A JSON reply without err falls back to the status: 200 means success and 404
                // gives -404. An explicit err wins over the status, so err 0 on a 500 reply is
                // delivered as success.
                int err = json.optInt("err", response.isSuccessful() ? 0 : -response.code());
                if (err != 0) {
                    deliverFailure(err, json.optString("err_msg"));
                } else {
                    deliverSuccess(json);
                }
            }
        });
        return call;
    }

    private Request buildRequest() {
        HttpUrl url = HttpUrl.get(resolveUrl(mUrl));
        Request.Builder builder = new Request.Builder();
        String token = UserSession.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        // A file takes precedence over the POST flag. The multipart parts are the params followed
        // by the file part, which is sent as application/octet-stream under its own file name.
        if (mFile != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            multipart.addFormDataPart(mFileName, mFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), mFile));
            return builder.url(url).post(multipart.build()).build();
        }
        if (mPost) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return builder.url(url).post(form.build()).build();
        }
        // For a GET, params are added after any query the url already has, so "/a?x=1" with y=2
        // becomes "/a?x=1&y=2", with HttpUrl doing the encoding.
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.url(urlBuilder.build()).get().build();
    }

    /**
     * 占位域名换成 UrlUtils 中对应前缀的域名，未设置时保持原样。
     */
    public static String resolveUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Only hosts ending in ".example" are rewritten. Other hosts, and strings where Uri finds
        // no host, are returned unchanged.
        if (host == null || !host.endsWith(".example")) {
            return url;
        }
        // The first host label picks the domain. "api" and "test1" share the api domain, and any
        // other label is looked up with getExtensionDomainCache; for example, a host starting
        // "config." looks up "config".
        String label = host.substring(0, host.indexOf('.'));
        String domain;
        switch (label) {
            case "api":
            case "test1":
                domain = UrlUtils.getApiDomain();
                break;
            case "live":
                domain = UrlUtils.getLiveDomain();
                break;
            case "pay":
                domain = UrlUtils.getPayDomain();
                break;
            case "static":
                domain = UrlUtils.getStaticDomain();
                break;
            default:
                domain = UrlUtils.getExtensionDomainCache(label);
                break;
        }
        // When the domain is empty or still contains ".example", the original url is kept with its
        // host unchanged.
        if (TextUtils.isEmpty(domain) || domain.contains(".example")) {
            return url;
        }
        String rest = url.substring(url.indexOf(host) + host.length());
        return domain + rest;
    }

    private boolean isLifecycleEnded() {
        if (mLifecycle instanceof Activity) {
            // For an Activity, AppRuntime.isUnActive decides. For other LifecycleOwners only
            // DESTROYED counts as ended, so a stopped owner still receives callbacks.
            return AppRuntime.isUnActive((Activity) mLifecycle);
        }
        if (mLifecycle instanceof LifecycleOwner) {
            return ((LifecycleOwner) mLifecycle).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
        }
        return false;
    }

    private void deliverSuccess(JSONObject json) {
        // OkHttp calls back on its own thread, so delivery moves to the main handler, and the
        // lifecycle check is made at delivery time, not at send time.
        AppRuntime.getInstance().getHandler().post(() -> {
            if (isLifecycleEnded()) {
                return;
            }
            if (mSuccessCallback != null) {
                mSuccessCallback.call(json);
            }
            if (mSuccessResponseCallback != null) {
                // Both success callbacks may be set; the JSONObject callback runs first, and both
                // see the same reply.
                mSuccessResponseCallback.call(new BaseResponse(json));
            }
            if (mFinishCallback != null) {
                mFinishCallback.call();
            }
        });
    }

    private void deliverFailure(int code, String msg) {
        Logger.w(TAG, "request %s failed: %d %s", mTag, code, msg);
        AppRuntime.getInstance().getHandler().post(() -> {
            if (isLifecycleEnded()) {
                return;
            }
            // The toast is skipped for silent requests and for empty messages, and when it shows,
            // it appears before onFailed runs.
            if (!mSilent && !TextUtils.isEmpty(msg)) {
                ToastUtils.Short(msg);
            }
            if (mFailureCallback != null) {
                mFailureCallback.call(code, msg);
            }
            if (mFinishCallback != null) {
                mFinishCallback.call();
            }
        });
    }
}
