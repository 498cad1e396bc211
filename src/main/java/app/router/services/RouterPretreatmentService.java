/*
 * Runs before every ARouter navigation. /web/browser routes are sent to an external browser
 * through an ACTION_VIEW intent and then stopped. Other routes whose URI asks for showMode=1 get a
 * roll-up enter transition when the caller set none.
 */
package app.router.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import qsbk.app.core.R;

import app.common.AppRuntime;
import app.common.Logger;

/**
 * 全局路由预处理
 */
@Route(path = "/mremix/service/pretreatment")
public class RouterPretreatmentService implements PretreatmentService {
    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        Uri uri = postcard.getUri();
        if (uri != null) {
            if (TextUtils.equals(postcard.getPath(), "/web/browser")) {
                String url = uri.getQueryParameter("url");
                toOpenBrowser(context, url);
                // Returning false halts ARouter's navigation, because the browser intent has
                // already taken the request.
                return false;
            }
            // -1 is the postcard's value when no enter animation was chosen, so a transition the
            // caller set explicitly is never overridden.
            if (postcard.getEnterAnim() == -1) {
                if (TextUtils.equals(uri.getQueryParameter("showMode"), "1")) {
                    postcard.withTransition(R.anim.core_anim_roll_up,
                            R.anim.core_anim_still_when_down);
                }
            }
        }
        return true;
    }

    public void toOpenBrowser(Context context, String url) {
        Context ctx = context;
        if (ctx == null) {
            ctx = AppRuntime.getInstance().getAppContext();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from the application context used when
            // no context was passed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        Logger.d("ARouter::", "ARouter init pretreatment service over");
    }
}
