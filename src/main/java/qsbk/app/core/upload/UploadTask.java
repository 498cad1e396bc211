/*
 * Carries one upload through UploadManager's interceptor chain. The caller sets the path, type,
 * options and listener with chained setters, and the interceptors fill in the token, compressed
 * path, result and failure tags as the task runs. getPath, getTimeout and isCompress derive their
 * values instead of returning fields as stored, and setUploadResult also deletes the compressed
 * temp file. tag and extraTag carry the failure message and code that the worker reads after the
 * chain finishes.
 */
package qsbk.app.core.upload;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpRequest;

import session.UserSession;

import org.json.JSONObject;

import app.common.FileUtils;

/**
 * 上传任务
 */
public class UploadTask {
    private static final String UPLOAD_KEY = "key";
    private static final String UPLOAD_TOKEN = "token";

    /**
     * 上传文件本地完整路径
     */
    public String path;
    /**
     * 上传文件类型
     * 与定义判断:
     * {@link UploadType#IMAGE}
     * {@link UploadType#VIDEO}
     * {@link UploadType#AUDIO}
     */
    public int type = UploadType.IMAGE;
    /**
     * 线程超时时间，秒
     */
    private long timeout = -1;
    /**
     * 任务自定义标识参数
     */
    private Object tag;
    /**
     * 任务动态参数集合
     */
    private Map<String, String> params;
    /**
     * 获取上传token的构建器
     */
    private HttpRequest builder;
    /**
     * 上传文件识别key
     */
    private UploadToken uploadKeyToken;
    /**
     * 上传文件返回结果（服务器返回）
     */
    private JSONObject result;
    /**
     * 上传结果回调
     */
    private UploadListener listener;
    /**
     * 是否压缩
     */
    private boolean compress;
    /**
     * Failure code set by UploadManager when an UploadException interrupts the chain; the worker
     * uses it only if it is an Integer.
     */
    private Object extraTag;
    /**
     * Set by the compression step, and null when compression failed, in which case getPath falls
     * back to path.
     */
    public String compressPath;

    /**
     * Used when no positive timeout was set, in seconds: image 60, video 300, audio 120, and 0
     * for any other type.
     */
    private long getDefaultTimeout() {
        switch (type) {
            case UploadType.IMAGE:
                return 60;
            case UploadType.VIDEO:
                return 5 * 60;
            case UploadType.AUDIO:
                return 2 * 60;
            default:
                return 0;
        }
    }

    public UploadTask compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public Object getExtraTag() {
        return this.extraTag;
    }

    /**
     * user_id is added only when the caller has not set one, but token is overwritten on every
     * call with the current session token.
     */
    public Map<String, String> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }

        if (!params.containsKey("user_id")) {
            //上传必须带上user_id
            params.put("user_id", UserSession.getUserPlatformIdStr());
        }
        params.put("token", UserSession.getToken());
        return params;
    }

    public String getPath() {
        // When compression did not run or failed, the original path is used.
        return isCompress() && !TextUtils.isEmpty(compressPath) ? compressPath : path;
    }

    public Object getTag() {
        return tag;
    }

    public long getTimeout() {
        // Zero or negative means the type default applies; for example, a video task with no
        // timeout set gets 300 seconds.
        return timeout <= 0 ? getDefaultTimeout() : timeout;
    }

    public UploadToken getUploadKeyToken() {
        return uploadKeyToken;
    }

    public UploadListener getUploadListener() {
        return listener;
    }

    public JSONObject getUploadResult() {
        return result;
    }

    public HttpRequest getUploadTokenGetBuilder() {
        return builder;
    }

    public boolean hasUploadToken() {
        return uploadKeyToken != null;
    }

    public boolean isCompress() {
        // Images are always compressed, so compress(false) has no effect on them.
        return compress || type == UploadType.IMAGE;
    }

    public UploadTask params(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public void parseUploadToken(JSONObject json) {
        // Missing keys leave the existing token unchanged, because setUploadKeyToken ignores empty
        // values.
        setUploadKeyToken(json.optString(UPLOAD_KEY), json.optString(UPLOAD_TOKEN));
    }

    public void setExtraTag(Object extraTag) {
        this.extraTag = extraTag;
    }

    public UploadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public UploadTask setType(int type) {
        this.type = type;
        return this;
    }

    public UploadTask setUploadKeyToken(UploadToken uploadKeyToken) {
        this.uploadKeyToken = uploadKeyToken;
        return this;
    }

    public UploadTask setUploadListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public void setUploadResult(JSONObject result) {
        // The compressed temp file is deleted once a result arrives, since the upload no longer
        // needs it.
        if (!TextUtils.isEmpty(compressPath)) {
            FileUtils.deleteFileIfExist(compressPath);
        }

        this.result = result;
    }

    public UploadTask setUploadTokenGetBuilder(HttpRequest builder) {
        this.builder = builder;
        return this;
    }

    public UploadTask timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public void setUploadKeyToken(String key, String token) {
        // Both values must be non-empty; otherwise any existing token is kept and hasUploadToken
        // does not change.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
            this.uploadKeyToken = new UploadToken(key, token);
        }
    }

    public interface UploadType {
        /**
         * Values are 1, 2 and 3; getDefaultTimeout maps each one to its default timeout.
         */
        int IMAGE = 1;
        int VIDEO = IMAGE + 1;
        int AUDIO = VIDEO + 1;
    }
}
