/*
 * Reuses WebActivity's loading, timeout and bridge, changing only the launch target and the web
 * view's background.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.graphics.Color;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 全屏透明的网页页面（浮在当前页面之上），路由 /web/full（extra 或链接参数 url）。
 */
@Route(path = "/web/full")
public class FullScreenWebActivity extends WebActivity {

    public static void launch(Activity activity, String url) {
        launch(activity, FullScreenWebActivity.class, url, 0);
    }

    @Override
    public void initView() {
        super.initView();
        // Runs after super.initView has created mWebView. Wherever the page itself is transparent,
        // what lies behind the web view shows through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
    }
}
