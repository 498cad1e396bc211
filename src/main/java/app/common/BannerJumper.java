/*
 * Opens a banner's link. Links that net.UrlUtils accepts as URLs go to whatever app handles
 * ACTION_VIEW, and anything else is handed to ARouter as a route URI.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.model.Banner;

/**
 * 广告位点击：http(s) 链接用浏览器打开，其余交给路由。
 */
public class BannerJumper {

    public static void handleBannerClickJump(Activity activity, Banner banner) {
        // A missing page, banner or link makes the call do nothing.
        if (activity == null || banner == null || TextUtils.isEmpty(banner.link)) {
            return;
        }
        Uri uri = Uri.parse(banner.link);
        if (net.UrlUtils.isValidUrl(banner.link)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            ARouter.getInstance().build(uri).navigation(activity);
        }
    }
}
