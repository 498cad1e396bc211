/*
 * Each instance is bound to one page call by its id. sendResult packs the outcome into a JSON
 * object and runs a script in the page that hands the id and that object to the page's handler.
 */
package qsbk.app.core.web.plugin;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页一次调用的回调：结果 {code, msg, data} 交给网页的 window.onJsBridgeResult(callbackId, result)。
 */
public class Callback {

    private final WebView mWebView;
    private final String mCallbackId;

    public Callback(WebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    public void sendResult(int code, String errorMsg, String data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", errorMsg);
            result.put("data", data);
        } catch (JSONException e) {
            // On a JSON error the page receives no result at all.
            return;
        }
        // quote turns the id into an escaped string literal, and the && guard makes the script do
        // nothing when the page defines no handler. For id 7 and code 0, it calls
        // window.onJsBridgeResult("7",{"code":0,...}).
        String js = "window.onJsBridgeResult && window.onJsBridgeResult(" + JSONObject.quote(mCallbackId) + "," + result + ")";
        // Posted to the WebView, so evaluateJavascript runs on the UI thread even when sendResult
        // is called from another thread.
        mWebView.post(() -> mWebView.evaluateJavascript(js, null));
    }
}
