/*
 * launch puts the url and timeout into extras. initView sets up the WebView and a bridge with six
 * plugins, and initData resolves the url through HttpRequest, loads it and arms the timeout.
 * mPageFinished, set by the WebViewClient, is what the timeout check reads. Back walks the page
 * history first, activity results go to the bridge, and onDestroy tears down the bridge before the
 * WebView.
 */
package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;

import app.web.JsBridge;
import app.web.plugin.ChargePlugin;
import app.web.plugin.LivePlugin;
import app.web.plugin.NoblePlugin;
import app.web.plugin.OpenWebPlugin;
import app.web.plugin.StatisticsPlugin;
import app.web.plugin.TaskPlugin;
import http.HttpRequest;
import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * 网页页面：打开 url，网页经 JsBridge 调用按 MODEL 登记的插件；timeout（毫秒，0 为不限）内
 * 网页没加载完则停止加载并提示。
 */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TIMEOUT = "timeout";

    protected WebView mWebView;
    protected JsBridge mJsBridge;
    /**
     * Set by the first onPageFinished and never reset, so only the first load is timed.
     */
    private boolean mPageFinished;

    public static void launch(Activity activity, String url) {
        launch(activity, url, 0);
    }

    public static void launch(Activity activity, String url, long timeout) {
        launch(activity, WebActivity.class, url, timeout);
    }

    /**
     * Subclasses pass their own class here, so they share this launch code and extras.
     */
    protected static void launch(Activity activity, Class<? extends WebActivity> clazz, String url, long timeout) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TIMEOUT, timeout);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_activity;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        mWebView = findViewById(R.id.web_view);
        // JavaScript must be on for the page to call into JsBridge and for Callback's result
        // script to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a client makes links open inside this WebView rather than in an outside browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mPageFinished = true;
            }
        });
        mJsBridge = new JsBridge(this, mWebView);
        mJsBridge.register(ChargePlugin.MODEL, new ChargePlugin());
        mJsBridge.register(LivePlugin.MODEL, new LivePlugin());
        mJsBridge.register(NoblePlugin.MODEL, new NoblePlugin());
        mJsBridge.register(OpenWebPlugin.MODEL, new OpenWebPlugin());
        mJsBridge.register(StatisticsPlugin.MODEL, new StatisticsPlugin());
        mJsBridge.register(TaskPlugin.MODEL, new TaskPlugin());
    }

    @Override
    public void initData() {
        String url = getUrl();
        // With no url from the extra or the link, the activity closes at once and the timeout is
        // never armed.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The url passes through HttpRequest.resolveUrl, so what loads may differ from the given
        // string.
        mWebView.loadUrl(HttpRequest.resolveUrl(url));
        long timeout = getIntent().getLongExtra(EXTRA_TIMEOUT, 0);
        if (timeout > 0) {
            // Uses BaseActivity.postDelayed, so the check is skipped if the activity is finishing.
            // For example, timeout 8000 with no onPageFinished within 8 seconds stops loading and
            // shows tv_web_error.
            postDelayed(() -> {
                if (!mPageFinished) {
                    mWebView.stopLoading();
                    setGone(R.id.tv_web_error, true);
                }
            }, timeout);
        }
    }

    /**
     * 页面地址：extra "url"，经路由以链接打开时取链接的 url 参数。
     */
    public String getUrl() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        String rawUri = getIntent().getStringExtra(ARouter.RAW_URI);
        // The extra wins, and the link's url parameter is read only when the extra is empty. The
        // parameter comes back decoded, so url=a%2Fb gives a/b.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(rawUri)) {
            url = Uri.parse(rawUri).getQueryParameter(EXTRA_URL);
        }
        return url;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onBackPressed() {
        // Each back press steps the page history first. Only with no history left does
        // BaseActivity's back run, including its task-root handling.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, to the bridge.
        mJsBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The bridge is torn down before the WebView it was built on is destroyed.
        if (mJsBridge != null) {
            mJsBridge.onDestroy();
        }
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
