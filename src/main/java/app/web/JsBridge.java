/*
 * Connects a WebView page to native plugins. The constructor exposes this object to the page under
 * NAME, and register maps a model name to a JsPlugin and gives the plugin this bridge. Each page
 * call looks up the plugin, parses args and runs the action with a Callback bound to callbackId.
 * An unknown model or bad JSON answers the page with code -1. The owning screen must forward
 * onActivityResult and onDestroy so that every plugin receives them.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.common.Logger;
import qsbk.app.core.web.plugin.Callback;

/**
 * 网页与原生之间的桥：网页调用 window.JsBridge.call(model, action, args, callbackId)，
 * 按 model 找到登记的插件，在主线程执行其 action，插件经 Callback 把结果交回网页。
 */
public class JsBridge {

    public static final String NAME = "JsBridge";
    private static final String TAG = "JsBridge";

    private final Activity mActivity;
    private final WebView mWebView;
    /**
     * A LinkedHashMap keeps registration order for the forwarding loops. Registering the same
     * model again replaces the earlier plugin.
     */
    private final Map<String, JsPlugin> mPlugins = new LinkedHashMap<>();

    public JsBridge(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
        webView.addJavascriptInterface(this, NAME);
    }

    public void register(String model, JsPlugin plugin) {
        plugin.mBridge = this;
        mPlugins.put(model, plugin);
    }

    public Activity getCurActivity() {
        return mActivity;
    }

    /**
     * 网页的调用（在 WebView 的桥线程上到达）。
     */
    @JavascriptInterface
    public void call(String model, String action, String args, String callbackId) {
        // Work moves to the UI thread, so plugin lookup and plugin code always run on one thread,
        // whatever thread the page's call arrives on.
        mActivity.runOnUiThread(() -> {
            Callback callback = new Callback(mWebView, callbackId);
            JsPlugin plugin = mPlugins.get(model);
            if (plugin == null) {
                callback.sendResult(-1, "unknown model: " + model, "");
                return;
            }
            JSONObject json;
            try {
                // Null or empty args become an empty object, so exec never receives a null
                // JSONObject.
                json = args == null || args.isEmpty() ? new JSONObject() : new JSONObject(args);
            } catch (JSONException e) {
                callback.sendResult(-1, "bad args: " + args, "");
                return;
            }
            Logger.d(TAG, "call %s.%s %s", model, action, args);
            plugin.exec(action, json, callback);
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (JsPlugin plugin : mPlugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (JsPlugin plugin : mPlugins.values()) {
            plugin.onDestroy();
        }
        // After clearing, any further page call gets the unknown-model reply.
        mPlugins.clear();
    }
}
