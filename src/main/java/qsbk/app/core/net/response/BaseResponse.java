/*
 * Wraps a parsed reply and keeps its text form, which getResponse in BaseResponseEx parses. The
 * getters use opt, so a missing key gives an empty string, 0 or false instead of throwing.
 */
package qsbk.app.core.net.response;

import org.json.JSONObject;

/**
 * 服务器的一次应答：{"err":0, ...}，数据字段在顶层。
 */
public class BaseResponse {

    public final JSONObject json;
    /**
     * 应答原文
     */
    public final String response;

    public BaseResponse(JSONObject json) {
        // A null json becomes an empty object, so response is "{}" and every getter returns its
        // default.
        this.json = json != null ? json : new JSONObject();
        this.response = this.json.toString();
    }

    public String getSimpleDataStr(String key) {
        return json.optString(key);
    }

    public int getSimpleDataInt(String key) {
        return json.optInt(key);
    }

    public boolean getSimpleDataBoolean(String key) {
        return json.optBoolean(key);
    }
}
