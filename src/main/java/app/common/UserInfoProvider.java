package app.common;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

import app.AccountManager;
import app.LaunchConfigManager;
import app.stat.RemixStatService;
import app.stats.StatService;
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

    public StatService getStatService() {
        return RemixStatService.getInstance();
    }

    public void toMain(Activity activity) {
        LaunchConfigManager.navToMain((FragmentActivity) activity);
    }

    public void toAuth(Activity activity) {
        ARouter.getInstance().build("/auth/idcard2").navigation(activity);
    }
}
