/*
 * Receives the final outcome: either the result object or an error code with a message.
 */
package qsbk.app.core.upload;

import org.json.JSONObject;

/**
 * 上传结果回调，主线程
 */
public interface UploadListener {
    void onSuccess(JSONObject result);

    void onFailed(int code, String msg);
}
