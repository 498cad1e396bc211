/*
 * A dialog whose whole content is a WebView loading the given url. It closes when the user touches
 * outside it.
 */
package qsbk.app.stream.widget;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

/**
 * 启动弹窗：居中显示 url 的网页。
 */
public class LiveStartUpDialog extends Dialog {

    public LiveStartUpDialog(Activity activity, String url) {
        super(activity);
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        setContentView(webView);
        setCanceledOnTouchOutside(true);
    }
}
