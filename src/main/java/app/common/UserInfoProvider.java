/*
 * Gives other modules the current user and common navigation. User data is read from and written
 * to AccountManager. Navigation uses ARouter paths or plain intents, and login and pay results
 * return to the caller's onActivityResult. networkRequest maps known api names to URLs and runs
 * them through HttpRequest, reporting to the callback.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import app.AccountManager;
import app.LaunchConfigManager;
import app.stat.RemixStatService;
import app.stats.StatService;
import http.HttpRequest;
import http.ResponseCallback;
import paystub.RechargeActivity;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;

/**
 * 当前用户信息与常用跳转，由 AppRuntime 提供给各模块。
 */
public class UserInfoProvider {

    /**
     * networkRequest 的接口名与地址
     */
    private static final String URL_LIVE_DETAIL = "https://live.example/v1/live/detail";

    public boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    public User getUser() {
        return AccountManager.getInstance().getUser();
    }

    public void setUser(User user) {
        AccountManager.getInstance().setUser(user);
    }

    public int getLevel() {
        User user = getUser();
        // 0 when nobody is signed in.
        return user != null ? user.level : 0;
    }

    /**
     * 更新当前用户的等级并保存。
     */
    public void setLevel(int level) {
        User user = getUser();
        // Writes only when someone is signed in and the level really changed, so setUser is not
        // called without a change.
        if (user != null && user.level != level) {
            user.level = level;
            setUser(user);
        }
    }

    public StatService getStatService() {
        return RemixStatService.getInstance();
    }

    public void toMain(Activity activity) {
        // activity must be a FragmentActivity; any other type throws ClassCastException here.
        LaunchConfigManager.navToMain((FragmentActivity) activity);
    }

    public void toAuth(Activity activity) {
        ARouter.getInstance().build("/auth/idcard2").navigation(activity);
    }

    /**
     * Shares the live through the system share sheet; platform is the chosen platform's code.
     */
    public void toShare(Activity activity, CommonVideo live, int platform) {
        if (live == null || live.share == null) {
            // Without share data nothing opens.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, live.share.title);
        intent.putExtra(Intent.EXTRA_TEXT, live.share.url);
        // The share title serves as both subject and chooser title, and the url is the text sent.
        activity.startActivity(Intent.createChooser(intent, live.share.title));
    }

    /**
     * 登录页，结果回到 activity 的 onActivityResult(requestCode)。
     */
    public void toLogin(Activity activity, int requestCode) {
        ARouter.getInstance().build("/user/login").navigation(activity, requestCode);
    }

    /**
     * 充值页（支付渠道的替身，见 README），结果回到 activity 的 onActivityResult(requestCode)。
     */
    public void toPay(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 进入 uid 的直播间：经路由 /live/detail，由 LiveInterceptor 查询直播详情；mode 为 "" 或 "audio"。
     */
    public void toLive(Activity activity, String uid, String platformId, long source, String mode) {
        // uid goes into the route's query as userId; the other values travel as extras.
        Uri uri = new Uri.Builder().path("/live/detail").appendQueryParameter("userId", uid).build();
        ARouter.getInstance().build(uri)
                .withString("platformId", platformId)
                .withLong("source", source)
                .withString("mode", mode)
                .navigation(activity);
    }

    public void toUserPage(Activity activity, User user) {
        ARouter.getInstance().build("/user/page").withSerializable("user", user).navigation(activity);
    }

    /**
     * 按接口名请求（参数取自 callback.getParams()），结果交给 callback；未知接口名直接失败。
     */
    public void networkRequest(String apiName, ResponseCallback callback) {
        // Only "liveDetail" has a URL. Any other name fails at once through the callback with
        // ERROR_NETWORK, and no request is made.
        String url = "liveDetail".equals(apiName) ? URL_LIVE_DETAIL : null;
        if (url == null) {
            callback.onFailed(HttpRequest.ERROR_NETWORK, "unknown api: " + apiName);
            return;
        }
        // Tagged with the api name and marked silent. The callback supplies the params and
        // receives success or failure.
        HttpRequest.get(url).tag(apiName).silent()
                .params(callback.getParams())
                .onSuccessCallback(callback::onSuccess)
                .onFailed(callback::onFailed)
                .request();
    }
}
