/*
 * Pairs request parameters with result handlers. getParams returns null and onFailed ignores the
 * failure unless a subclass overrides them.
 */
package http;

import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;

/**
 * 一次请求的参数与结果回调。
 */
public abstract class ResponseCallback {

    public Map<String, String> getParams() {
        return null;
    }

    public abstract void onSuccess(BaseResponse response);

    public void onFailed(int code, String msg) {
    }
}
