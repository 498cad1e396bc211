package app.common;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import app.AccountManager;
import app.LaunchConfigManager;
import app.stat.RemixStatService;
import app.stats.StatService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;

/**
 * 当前用户信息与常用跳转，由 AppRuntime 提供给各模块。
 */
public class UserInfoProvider {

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
        return user != null ? user.level : 0;
    }

    /**
     * 更新当前用户的等级并保存。
     */
    public void setLevel(int level) {
        User user = getUser();
        if (user != null && user.level != level) {
            user.level = level;
            setUser(user);
        }
    }

    public StatService getStatService() {
        return RemixStatService.getInstance();
    }

    public void toMain(Activity activity) {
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
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, live.share.title);
        intent.putExtra(Intent.EXTRA_TEXT, live.share.url);
        activity.startActivity(Intent.createChooser(intent, live.share.title));
    }
}
