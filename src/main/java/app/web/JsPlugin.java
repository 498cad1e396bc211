/*
 * Base for the native features a page reaches through JsBridge. exec receives each action with its
 * parsed args and answers through the Callback, while both lifecycle hooks do nothing unless a
 * subclass overrides them.
 */
package app.web;

import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.web.plugin.Callback;

/**
 * 网页可调用的原生功能，按 MODEL 登记到 JsBridge；网页调用其中的 action。
 */
public abstract class JsPlugin {

    /**
     * 所在的桥，由 JsBridge 登记时设置
     */
    protected JsBridge mBridge;

    public abstract void exec(String action, JSONObject args, Callback cb);

    /**
     * 所在页面的 onActivityResult 转给各插件。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
