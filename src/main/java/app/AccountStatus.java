package app;

/**
 * 账号与当前播放状态的查询。
 */
public class AccountStatus {

    public static boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    public static void logout() {
        AccountManager.getInstance().logout();
    }
}
