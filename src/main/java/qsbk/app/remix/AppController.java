/*
 * Application class that exposes itself through a static instance and sets up the SDKs, but only
 * in the main process. It also holds in-memory state that screens share: a key-to-long params map,
 * a soft-referenced feed list with a read position, a deleted-video list and a follow-state cache.
 * A lifecycle callback counts started activities to detect when the app goes to the background. On
 * each resume it sets the notification gate and shows or dismisses the overlay windows. The call
 * order matters: attachBaseContext installs BoostMultiDex first, then onCreate sets INSTANCE and
 * mHandler before initOnMainProcess posts delayed work to that handler.
 */
package qsbk.app.remix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import app.config.AppConfig;

import com.bytedance.boost_multidex.BoostMultiDex;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.IALog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import session.UserSession;

import app.stats.StatFacade;

import qsbk.app.core.ext.activityresult.ActivityResultHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpDnsInitiator;
import qsbk.app.feed.ui.publish.PublishActivity;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import app.debug.AdbReceiverRegistrar;
import qsbk.app.message.IMKit;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.ovo.OvoAnchorActivity;
import qsbk.app.ovo.OvoBaseActivity;
import qsbk.app.ovo.OvoUserActivity;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.receiver.NetworkStateReceiver;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.MainTab;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;
import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;
import qsbk.app.remix.ui.widget.overlay.OvoOverlayWindowManager;

import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.ActivityLifecycleListener;
import app.common.Logger;
import app.common.NotificationGate;
import app.common.NotificationUtils;
import app.common.PreferenceStore;
import app.common.ProcessUtils;
import app.common.ReviewChecker;
import app.common.StringFormatUtils;

import rx.RxErrorHandler;
import router.ARouterManager;

import app.AccountManager;
import app.AccountStatus;
import app.DelayInitializer;
import app.ImagePipelineConfigFactory;
import app.NotificationHelper;

import logging.LogConfig;

import config.ConfigLoader;

public class AppController extends Application {

    /**
     * Assigned in onCreate. getAppContext dereferences it directly, so calling it before onCreate
     * throws a NullPointerException.
     */
    private static AppController INSTANCE;
    private Handler mHandler;
    public static final String TAG = "AppController";

    // 缓存关注用于刷新。
    private final Map<Long, Boolean> mFollowUserCache = new HashMap<>();

    /**
     * The map is created lazily by getParamsMap. Reading the public field directly can give null
     * until that method has run once.
     */
    public HashMap<String,Long> mParams;

    public HashMap<String, Long> getParamsMap(){
        if(mParams == null){
            mParams = new HashMap<>();
        }

        return mParams;
    }

    public long getLongValueParam(String key){
        Long value = getParamsMap().get(key);
        // A missing key gives 0 rather than null, so callers cannot tell a stored 0 from an absent
        // key.
        return value != null ? value : 0;
    }

    /**
     * -1 means that no read position was supplied with the cached feeds.
     */
    private int mTempCachedFeedReadPosition = -1;
    /**
     * The garbage collector may clear the list under memory pressure, and getTempCachedFeeds then
     * returns null, so callers must expect null even after a set.
     */
    private SoftReference<ArrayList<Video>> mTempCachedFeeds;
    public ArrayList<Video> getTempCachedFeeds() {
        return mTempCachedFeeds != null ? mTempCachedFeeds.get() : null;
    }
    /**
     * @param feeds feeds
     * @return 有多少个feed居然不是 {@link Video}
     */
    public int setTempCachedFeeds(List feeds) {
        return setTempCachedFeeds(feeds, -1);
    }

    /**
     * @param feeds    feeds
     * @param position 用来标记feeds中的元素。
     * @return 有多少个feed居然不是 {@link Video}
     */
    public int setTempCachedFeeds(List feeds, int position) {
        if (mTempCachedFeeds != null) {
            // SoftReference.clear only drops this reference. The list handed out earlier keeps its
            // contents for any caller still holding it.
            mTempCachedFeeds.clear();
            mTempCachedFeeds = null;
        }
        int wrongNum = 0;
        if (feeds != null && !feeds.isEmpty()) {
            ArrayList<Video> valids = new ArrayList<>(feeds.size());
            // Only Video entries are kept. For example, [Video, String, Video] caches two videos
            // and returns 1. A null or empty list leaves the cache null, returns 0 and still
            // records the position.
            for (Object feed : feeds) {
                if (feed instanceof Video) {
                    valids.add((Video) feed);
                } else {
                    wrongNum++;
                }
            }
            mTempCachedFeeds = new SoftReference<>(valids);
        }
        mTempCachedFeedReadPosition = position;
        return wrongNum;
    }

    public int getTempCachedFeedReadPosition() {
        return mTempCachedFeedReadPosition;
    }

    private ArrayList<Video> mDeleteVideos;

    /**
     * 获取已删除的详情视频列表
     */
    public ArrayList<Video> getDeleteVideos() {
        return mDeleteVideos;
    }

    /**
     * 保存详情视频删除列表，该接口一直保持最新状态
     */
    public void setDeleteVideos(List<Video> videos) {
        if (mDeleteVideos != null) {
            // The old list is emptied in place, so any caller still holding the list from
            // getDeleteVideos sees it become empty. A null or empty argument leaves the field
            // null.
            mDeleteVideos.clear();
            mDeleteVideos = null;
        }
        if (videos != null && !videos.isEmpty()) {
            mDeleteVideos = new ArrayList<>(videos.size());
            mDeleteVideos.addAll(videos);
        }
    }

    public static Context getAppContext() {
        return INSTANCE.getApplicationContext();
    }

    public static synchronized AppController getInstance() {
        return INSTANCE;
    }

    private void initOnMainProcess() {
        Context appContext = getApplicationContext();
        // Secondary processes return here and skip every initialisation below, including the
        // delayed work posted to mHandler.
        if (!ProcessUtils.isMainProcess(appContext)) {
            return;
        }

        RxErrorHandler.registerRxErrorHandler();
        ARouterManager.init(this);

        AppPrefs.initialize(this);
        OkHttpDnsInitiator.init(this);

        ConfigLoader.init(appContext);

        if (UserSession.get().isLogin()) {
            IMKit.login();
        }

        // An empty preference store counts as a first install. The placeholder timestamp makes the
        // store non-empty, so later launches report false.
        final boolean isFirstInstall = PreferenceStore.getInstance().isEmpty();
        if (isFirstInstall) {
            PreferenceStore.getInstance().putLong("first_install_placeholder", System.currentTimeMillis());
        }
        Logger.d(TAG, "onCreate: isFirstInstall = %b", isFirstInstall);

        String umengChannel = AppInfo.getUmengChannel(appContext);
        Logger.d(TAG, "App onCreate: umengChannel = %s", umengChannel);
        AppInfo.setChannelIfNeed(umengChannel);

        String channel = AppInfo.getChannel(appContext);
        Logger.d(TAG, "App onCreate: channel = %s", channel);

        // Logging is enabled only for debug channels. Log calls made before this line use whatever
        // value Logger.LOGGABLE held before.
        Logger.LOGGABLE = isDebug(channel, umengChannel);

        LogConfig.INSTANCE.setEnableLogs(Logger.LOGGABLE);

        ReviewChecker.init(new String[]{"remix"});

        Fresco.initialize(appContext, ImagePipelineConfigFactory.getDefaultImagePipelineConfig(appContext));

        //vap
        initVap(AppConfig.isTestMode());

        observeActivityLifecycle();

        // 网络变化：恢复时刷新域名，移动网络看直播时提示
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        new AdbReceiverRegistrar(this).register();

        // 初始化需要在UI线程初始化的SDK
        DelayInitializer.initOnUiThread(this);

        // ActivityResult 初始化
        ActivityResultHelper.getInstance().init(this);

        // 延迟一会初始化
        mHandler.postDelayed(() -> {
            // isFirstInstall is appended as text to the build time in the event payload, for
            // example ending in "true" on a first install.
            StatFacade.onEvent("application", AppInfo.getAppVersion() + "_" + AppInfo.getAPPVersionCode(), channel, AppInfo.getBuildTime() + isFirstInstall);

            // Runs on AsyncTask's shared pool, off the main thread. The handler itself runs on the
            // thread that created it in onCreate.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

                // 设置 HTTP 缓存
                File cacheDir = new File(appContext.getCacheDir(), "http");
                try {
                    // The cache is capped at 10 * 1024 * 1024 = 10485760 bytes. An IOException is
                    // only printed, and the work-thread initialisation still runs afterwards.
                    HttpResponseCache.install(cacheDir, 10 * 1024 * 1024);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                DelayInitializer.initOnWorkThread(appContext);
            });
        }, 1200);
    }
    /**
     * Sends the animation player's ALog output through Logger. Debug output is turned on only when
     * the test-mode flag passed in is true.
     */
    private void initVap(boolean test) {
        //vap 日志打印
        ALog.INSTANCE.setDebug(test);
        ALog.INSTANCE.setLog(new IALog() {
            @Override
            public void d(@NonNull String tag, @NonNull String s) {
                Logger.d(tag, s);
            }

            @Override
            public void e(@NonNull String tag, @NonNull String s) {
                Logger.e(tag, s);
            }

            @Override
            public void i(@NonNull String tag, @NonNull String s) {
                Logger.i(tag, s);
            }

            @Override
            public void e(@NonNull String tag, @NonNull String s, @NonNull Throwable throwable) {
                Logger.e(tag, s,throwable);
            }
        });
    }

    private boolean isDebug(String channel, String umengChannel) {
        // Debug is true only for channel "dev" or a cloud-test channel. umengChannel is only
        // logged and does not affect the result.
        boolean debug = "dev".equals(channel) || AppInfo.isCloudTestChannel();

        // Uses Log.e directly, so this line is printed whether or not Logger.LOGGABLE is set.
        Log.e(TAG, StringFormatUtils.format("isDebug: %b, channel=%s, umengChannel=%s", debug, channel, umengChannel));
        return debug;
    }

    private void onAppRunningInBackground() {
        Context appContext = getAppContext();
        if (!AccountStatus.isLogin() && NotificationUtils.isNotificationAllow(appContext)) {
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The reminder appears at most once while the flag stays set, because the flag is set
            // before the notification is shown.
            if (!appPrefs.getHasShowUnloginRemind()) {

                // nextInt(3) returns 0, 1 or 2, each choosing one of three reminder strings.
                int i = new Random().nextInt(3);
                String remindMsg = null;
                if (i == 0) {
                    remindMsg = getString(R.string.unlogin_remind_1);
                } else if (i == 1) {
                    remindMsg = getString(R.string.unlogin_remind_2);
                } else if (i == 2) {
                    remindMsg = getString(R.string.unlogin_remind_3);
                } else {
                    remindMsg = getString(R.string.unlogin_remind_1);
                }
                appPrefs.setHasShowUnloginRemind(true);
                NotificationHelper.instance().showNotification(getAppContext(), "", getAppContext().getString(R.string.app_name), remindMsg, System.currentTimeMillis(), null);
            }
        }
        // Runs on every move to the background, whether or not the user is logged in: the live
        // overlay is hidden and the Ovo overlay is shown.
        LiveOverlayWindowManager.getInstance().hide();
        OvoOverlayWindowManager.getInstance().show();
    }

    private void observeActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {

            // Counts started minus stopped activities. Example: A starts (1), B starts (2), A
            // stops (1) and the app is still in the foreground; B stops (0) and the app counts as
            // backgrounded.
            private int refCount = 0;

            @Override
            public void onActivityResumed(Activity activity) {
                // Ovo, live, publish and login screens dismiss the live and message overlays.
                // Every other screen shows the live overlay.
                boolean isInLiveContext = activity instanceof OvoBaseActivity
                        || activity instanceof LiveBaseActivity
                        || activity instanceof PublishActivity
                        || activity instanceof LoginActivity;
                // Notifications are blocked on the listed screens, on MainActivity while its
                // message tab is selected, and on OvoUserActivity while a mic connection is in
                // progress.
                NotificationGate.setCanShowNotification(
                        !((activity instanceof OvoAnchorActivity)
                                || (activity instanceof LivePushActivity)
                                || (activity instanceof PublishActivity)
                                || (activity instanceof LoginActivity)
                                || (activity instanceof ChatDetailActivity)
                                || (activity instanceof MainActivity && ((MainActivity) activity).getCurrentItem() == MainTab.MESSAGE.index())
                                || (activity instanceof OvoUserActivity && ((OvoUserActivity) activity).isOnMicConnecting())));

                if (isInLiveContext) {
                    LiveOverlayWindowManager.getInstance().dismiss();
                    MessageOverlayWindowManager.getInstance().dismiss();
                } else {
                    LiveOverlayWindowManager.getInstance().show();
                }

                // The Ovo overlay is dismissed on every resume and shown again only by
                // onAppRunningInBackground.
                OvoOverlayWindowManager.getInstance().dismiss();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                refCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                refCount--;
                if (refCount <= 0) {
                    onAppRunningInBackground();
                } else {
                    // 直播活动进入后台，显示悬浮窗
                    if (activity instanceof LivePullActivity) {
                        LivePullActivity liveActivity = (LivePullActivity) activity;
                        if (liveActivity.mShowOverlay) {
                            LiveOverlayWindowManager.getInstance().show(liveActivity.mLive, liveActivity.getLiveRoomServerIp(), liveActivity.mVideoWidth, liveActivity.mVideoHeight);
                        }
                    }

                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The extra dex files are installed here, before onCreate, so classes in them can load
        // once initialisation begins.
        BoostMultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread during onCreate, so the delayed block runs there.
        mHandler = new Handler();
        initOnMainProcess();
    }

    /**
     * 添加关注用户的缓存。
     */
    public void updateFollowCache(User user) {
        // Stores the latest follow state per platform id. The current user's followCount moves by
        // one on every call, so repeating a call with the same state changes the count again; for
        // example, 10 becomes 11 and then 12. With no current user, only the cache is updated.
        mFollowUserCache.put(user.getPlatformId(), user.isFollow());

        final User mine = AccountManager.getInstance().getUser();
        if (mine == null) {
            return;
        }
        if (user.isFollow()) {
            mine.followCount++;
        } else {
            mine.followCount--;
        }
        AccountManager.getInstance().setUser(mine);
    }

    public void clearFollowCache() {
        mFollowUserCache.clear();
    }

    public Map<Long, Boolean> getFollowCache() {
        // Returns the map itself, not a copy, so callers share the entries that updateFollowCache
        // writes and clearFollowCache empties.
        return mFollowUserCache;
    }
}
