/*
 * Global ARouter fallback for routes that cannot be found: RouterDegradeHandler gets the first
 * chance to handle a lost route, and only when it declines is the miss logged and reported as a
 * router_lost stat event with the route's URI.
 */
package app.router.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;

import app.common.Logger;
import app.stats.StatFacade;

/**
 * 一般用户全局降级与兜底的操作
 */
@Route(path = "/mremix/service/degrade")
public class RouterDegradeService implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        if (!RouterDegradeHandler.INSTANCE.onLost(context, postcard)) {
            Logger.d("ARouter::", "ARouter degrade service onLost " + postcard);
            StatFacade.onEvent("router_lost", postcard.getUri());
        }
    }

    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init degrade service over");
    }
}
