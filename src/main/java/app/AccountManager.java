/*
 * Holds the logged-in account as a lazily created process-wide singleton. On first use it restores
 * the token, user JSON, balances and other values from AppPrefs, and each setter updates its field
 * and writes it back. setUser drives login state: a new user goes to stats, crash reporting and
 * the IM client, while null logs IM out and clears caches. clearAccount and logout reset the user,
 * token, balances, adolescent mode, notifications and per-user preferences in one pass, optionally
 * refreshing the remote config.
 */
package app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import qsbk.app.core.model.User;
import qsbk.app.message.IMKit;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.ConfigManager;
import app.common.LoginDataStore;
import app.common.Logger;
import app.push.ImClientHolder;
import app.stats.StatServiceHelper;

import login.LoginData;
import cache.CacheCleaner;
import session.UserSession;

/**
 * 用来管理登陆的用户
 */
public class AccountManager {
    private String token;
    private User mUser;
    private long balance;
    private long packageCoin; // 包包豆
    private long chatEffectId;
    private long certificate;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AccountManager mInstance;
    private Handler mHandler;

    private AccountManager(){
        // Bound to the main looper so the delayed balance write from setBalance runs on the UI
        // thread, whichever thread calls setBalance.
        mHandler = new Handler(Looper.getMainLooper());
        AppPrefs prefs = AppPrefs.INSTANCE;
        token = prefs.getToken();
        mUser = parseDataToUser();
        balance = prefs.getBalance();
        chatEffectId = prefs.getChatEffectId();
        packageCoin = prefs.getPackageCoin();
        certificate = prefs.getCertificate();
        // 添加消息通知处理
        IMKit.client().addReceiveProcessor(ImClientHolder.Companion.getNotificationProcess());
    }

    public static AccountManager getInstance() {
        if (mInstance == null) {
            synchronized (AccountManager.class) {
                if (mInstance == null) {
                    mInstance = new AccountManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns null when no user JSON is stored, for example right after setUser(null) writes an
     * empty string.
     */
    private User parseDataToUser() {
        String userInfo = AppPrefs.INSTANCE.getUser();
        return (TextUtils.isEmpty(userInfo)) ? null : AppRuntime.fromJson(userInfo, User.class);
    }

    public void clearAccount() {
        clearAccount(true);
    }

    public void clearAccount(boolean resetConfig) {
        clearAccount(resetConfig, true);
    }

    /**
     * Clears the user first (IM logout, cache clearing, empty stored user), then the token and
     * both balances. The zeroed balances reach AppPrefs only after setBalance's 3-second delay,
     * and sendNotification only decides whether stats clear their user.
     */
    public void clearAccount(boolean resetConfig, boolean sendNotification) {
        Logger.d("push", "clear account and push data");
        setUser(null, sendNotification);
        setToken("");
        setBalance(0,0);
        //退出青少年模式
        setAdolescentMode(false);
        // 注销时取消所有的通知
        NotificationHelper.instance().cancelAllNotification();

        // 重置用户相关的本地设置
        AppPrefs prefs = AppPrefs.INSTANCE;
        prefs.setPushUserBind("");
        prefs.setValue("_user_recommend_last_time_", 0L);
        prefs.setValue("_user_recommend_interval_", 0L);
        prefs.setFeedFollowVideoNewestId(0L);
        prefs.setFeedFollowVideoUnread(0);
        prefs.setOvoRoomId(0L);
        prefs.setOvoPrivilege(0);

        // With false the downloaded config is left in place; the shorter overloads pass true.
        if (resetConfig) {
            ConfigManager.instance().deleteConfigAndUpdate();
        }
    }

    /**
     * 获取账户余额。
     *
     * @return 返回当前账户余额。
     */
    public long getBalance() {
        return balance <= 0 ? 0 : balance;
    }

    /**
     * 获取包包豆余额。
     *
     * @return 包包豆余额。
     */
    public long getPackageCoin() {
        return packageCoin <= 0 ? 0 : packageCoin;
    }


    public String getToken() {
        return token;
    }

    public User getUser() {
        // Re-reads AppPrefs whenever the field is null, so while no user is stored every call
        // parses again.
        if (mUser == null) {
            mUser = parseDataToUser();
        }
        return mUser;
    }


    /**
     * 如果获取不到用户，值为0。
     *
     * @return UserID
     */
    public long getUserId() {
        // Reads the field directly rather than through getUser, and reports originId, not id, as
        // the user ID.
        if (mUser != null) {
            return mUser.getOriginId();
        } else {
            return 0;
        }
    }

    public String getUserIdStr() {
        return String.valueOf(getUserId());
    }

    public boolean isAdolescentMode() {
        return AppPrefs.INSTANCE.getAdolescentMode();
    }


    public boolean isCurrentLoginUser(LoginData loginData) {
        return loginData != null && User.isSame(AccountManager.getInstance().getUser(), loginData.user);
    }


    /**
     * 判断当前用户是否Login
     *
     * @return 为true表示当前用户在登陆状态中 ，false表示当前用户没有登陆
     */
    public boolean isLogin() {
        // Both checks are required: a non-empty token with no user, or a user with an empty token,
        // counts as logged out.
        return !TextUtils.isEmpty(token) && getUserId() > 0;
    }

    public void logout() {
        // Builds the key for the stored login entry from the current user and token before
        // clearAccount wipes them.
        LoginData loginData = new LoginData(getUser(), getToken(), 0);
        LoginDataStore.getInstance().deleteLoginData(loginData);
        clearAccount();
    }

    public void setAdolescentMode(boolean mode) {
        AppPrefs.INSTANCE.setAdolescentMode(mode);
    }


    public void setBalance(long balance, long packageCoin) {
        // A negative argument leaves that value unchanged, so setBalance(50, -1) updates only the
        // balance.
        if (balance >= 0) {
            this.balance = balance;
        }

        if (packageCoin >= 0) {
            this.packageCoin = packageCoin;
        }

        // Each call cancels the pending write and reschedules it 3 s later, so a burst of updates
        // ends in one AppPrefs write with the final values.
        mHandler.removeCallbacks(mRunnableUpdateBalance);
        mHandler.postDelayed(mRunnableUpdateBalance, 3*1000);
    }

    /**
     * Reads the fields when it runs, not when it was posted, so the delayed write stores the
     * latest values.
     */
    private Runnable mRunnableUpdateBalance = new Runnable() {
        @Override
        public void run() {
            AppPrefs prefs = AppPrefs.INSTANCE;
            prefs.setBalance(balance);
            prefs.setPackageCoin(packageCoin);
        }
    };

    public void setToken(String token) {
        this.token = token;
        String result = TextUtils.isEmpty(token) ? "" : token;
        AppPrefs.INSTANCE.setToken(result);
    }

    public void setUser(User user) {
        setUser(user, true);
    }

    /**
     * 设置当前用户，传递null相当于自动登出用户
     *
     * @param user New login user
     */
    public void setUser(User user, boolean sendNotification) {
        // 如果是覆盖，那么覆盖时用户ID保留
        User origin = getUser();
        // When one user replaces another, the identity and registration-channel fields are copied
        // from the old object into the new one, which is changed in place.
        if (origin != null && user != null) {
            user.id = origin.id;
            user.platformId = origin.platformId;

            // 保留账户注册渠道
            user.origin = origin.origin;
            user.originId = origin.originId;

            // 以服务器返回为准
            if(TextUtils.isEmpty(user.loginType) && !TextUtils.isEmpty(origin.loginType)) {
                // loginType from the server wins; the old value is kept only when the new user has
                // none.
                user.loginType = origin.loginType;
            }
        }
        mUser = user;

        if (mUser != null) {
            StatServiceHelper.get().setUser(mUser);
            CrashReport.setUserId(AppRuntime.getInstance().getAppContext(), UserSession.getUserIdStr());
            IMKit.login();
        } else {
            // IM logout and cache clearing happen in every case; only the stats user clear depends
            // on sendNotification.
            if(sendNotification) {
                StatServiceHelper.get().clearUser();
            }
            IMKit.logout();

            // 清除缓存
            CacheCleaner.INSTANCE.clear();
        }

        // A null user is stored as an empty string, which parseDataToUser maps back to null.
        AppPrefs.INSTANCE.setUser(user != null ? AppRuntime.toJson(user) : "");
    }
}
