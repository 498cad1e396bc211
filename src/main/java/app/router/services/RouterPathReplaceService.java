/*
 * Rewrites incoming route URIs from outside paths onto current in-app pages before ARouter
 * resolves them. forUri tests the path prefixes in a fixed order. On the first match it rebuilds
 * the URI from a copy that keeps the scheme, host and existing query, swaps in a new path, and
 * appends a query parameter that tells the target page which mode or sub-view to open. Unmatched,
 * null or path-less URIs pass through unchanged, and forString returns string paths untouched.
 */
package app.router.services;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

import app.common.Logger;
import util.StringUtils;

/**
 * 全局路由替换服务: 将外部传入的路由地址转换为路由地址
 */
@Route(path = "/mremix/service/path/replace")
public class RouterPathReplaceService implements PathReplaceService {
    @Override
    public Uri forUri(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                // buildUpon keeps the original query, so /user/following?uid=5 becomes
                // /user/list?uid=5&type=follow; parameters are appended, not replaced.
                Uri.Builder builder = uri.buildUpon();
                if (path.startsWith("/user/following")) {
                    uri = builder.path("/user/list")
                            .appendQueryParameter("type", "follow")
                            .build();
                } else if (path.startsWith("/user/fans")) {
                    uri = builder.path("/user/list")
                            .appendQueryParameter("type", "fans")
                            .build();
                } else if (path.startsWith("/message/like")) {
                    uri = builder.path("/message/reward")
                            .appendQueryParameter("from", "article_vote")
                            .build();
                } else if (path.startsWith("/message/follow")) {
                    uri = builder.path("/message/reward")
                            .appendQueryParameter("from", "user_follow")
                            .build();
                } else if (path.startsWith("/message/reward")) {
                    // Reached only after the /message/like and /message/follow tests miss; the
                    // path stays as it is and only from=article_reward is added.
                    uri = builder.appendQueryParameter("from", "article_reward")
                            .build();
                } else if (path.startsWith("/live/gift/wall")) {
                    uri = builder.path("/live/detail")
                            .appendQueryParameter("next", "giftlist")
                            .build();
                } else if (path.startsWith("/live/share")) {
                    uri = builder.path("/live/detail")
                            .appendQueryParameter("next", "share")
                            .build();
                } else if (path.startsWith("/live/follow")) {
                    uri = builder.path("/live/detail")
                            .appendQueryParameter("next", "follow")
                            .build();
                } else if (path.startsWith("/live/web/full")) {
                    // This branch must stay ahead of the /live/web test, because every
                    // /live/web/full path also starts with /live/web and would otherwise get
                    // next=web.
                    uri = builder.path("/live/detail")
                            .appendQueryParameter("next", "trans_web")
                            .build();
                } else if (path.startsWith("/live/web")) {
                    uri = builder.path("/live/detail")
                            .appendQueryParameter("next", "web")
                            .build();
                } else if (path.startsWith("/live/hot/detail")) {
                    builder.path("/live/detail");
                    // pos defaults to 1 only when it is missing or empty, so a caller's own pos
                    // survives the copy.
                    if (StringUtils.isEmpty(uri.getQueryParameter("pos"))) {
                        builder.appendQueryParameter("pos", "1");
                    }
                    uri = builder.build();
                } else if (path.startsWith("/live/hot/gift_wall")) {
                    builder.path("/live/detail");
                    if (StringUtils.isEmpty(uri.getQueryParameter("pos"))) {
                        builder.appendQueryParameter("pos", "1");
                    }
                    // This gift-wall variant opens the detail page with next=giftlist_only_checked
                    // and also carries over a non-empty url parameter.
                    builder.appendQueryParameter("next", "giftlist_only_checked");
                    String url = uri.getQueryParameter("url");
                    if (!StringUtils.isEmpty(url)) {
                        builder.appendQueryParameter("url", url);
                    }
                    uri = builder.build();
                } else if (path.startsWith("/im/list")) {
                    // The IM list maps onto the home tab page, opened on its message tab.
                    uri = builder.path("/home/tab")
                            .appendQueryParameter("tab", "message")
                            .build();
                }
            }
        }
        return uri;
    }

    @Override
    public String forString(String path) {
        return path;
    }

    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init path replace service over");
    }
}
