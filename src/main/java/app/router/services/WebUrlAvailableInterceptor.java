/*
 * ARouter interceptor that lets the /web/full route through only after the web address it carries
 * is confirmed reachable, while every other path continues untouched. The url comes from the
 * postcard extras, falling back to the URI's url query parameter. A well-formed url is checked
 * asynchronously by UrlChecker, while a malformed or missing one fails straight away.
 */
package app.router.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import app.net.UrlChecker;
import net.UrlUtils;

import qsbk.app.core.R;

import app.common.AppRuntime;
import app.common.Logger;
import app.common.NetworkMonitor;
import app.common.ToastUtils;

/**
 * 路由拦截操作, 如果传入的是网页地址, 则先检测下该网页地址是否可用
 */
@Interceptor(priority = 6)
public class WebUrlAvailableInterceptor implements IInterceptor {

    private static final String TAG = "WebUrlAvailableInterceptor";

    /**
     * Builds the shared failure path: it toasts a page-unavailable message when the network is up
     * or the network-not-well string otherwise, then interrupts the navigation with that text as
     * the exception.
     */
    private Runnable onFailureCallback(InterceptorCallback callback) {
        return () -> {
            String text;
            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                text = "网页地址不可用";
            } else {
                text = AppRuntime.getString(R.string.network_not_well);
            }
            ToastUtils.Short(text);
            callback.onInterrupt(new Exception(text));
        };
    }

    @Override
    public void init(Context context) {
        Logger.d(TAG, "ARouter init web url available interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        if (!TextUtils.equals("/web/full", path)) {
            // 只拦截网页全屏操作, 其他的都直接跳过
            callback.onContinue(postcard);
            return;
        }
        String url = postcard.getExtras().getString("url");
        if (TextUtils.isEmpty(url)) {
            // 退回到 uri 中的 url 参数
            Uri uri = postcard.getUri();
            if (uri != null) {
                url = uri.getQueryParameter("url");
            }
        }
        Logger.d(TAG, "check web url " + url + " is available");
        // Each branch must end in onContinue or onInterrupt, or the navigation is left waiting on
        // this interceptor.
        if (UrlUtils.isValidUrl(url)) {
            UrlChecker.checkUrlIsAvailable(url, () -> callback.onContinue(postcard), onFailureCallback(callback));
        } else {
            // Invalid urls skip the check and post the failure through AppRuntime's handler.
            AppRuntime.getInstance().getHandler().post(onFailureCallback(callback));
        }
    }
}
