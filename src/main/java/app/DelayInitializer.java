/*
 * Runs third-party and app initialisation only once the user has agreed to the privacy policy. The
 * work is split into a UI-thread part (OAID, config, stat SDK, push, stats service, crash
 * reporting) and a worker part (local beauty and filter resources). Each part has its own static
 * flag, so once a part has run, later calls to it do nothing. Calls made before consent return
 * without setting the flag and can be repeated after consent. init runs the UI part first, then
 * the worker part.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import app.config.AppConfig;

import com.tencent.bugly.crashreport.CrashReport;

import pushcallback.PushLogCallback;
import pushlogger.PushLogSetter;

import app.stats.StatFacade;
import app.stats.StatServiceHelper;

import app.remix.LocalResourceProcessor;
import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.DeviceIdUtils;
import app.common.Logger;
import app.common.OaidHelper;

import app.push.PushProcessor;

import session.UserSession;
import config.ConfigLoader;

/**
 * 还没有同意隐私协议前，先不要做此任务
 */
public final class DelayInitializer {
    private static final String TAG = "DelayInitComponents";

    //UI线程中的初始化任务
    private static boolean sHasInitialedOnUiThread = false;

    //工作线程中的初始化任务
    private static boolean sHasInitialedOnWorkThread = false;

    private DelayInitializer() {
    }

    private static boolean hasAgreePrivacyProtocol() {
        return AppPrefs.INSTANCE.getUserPrivacyPolicy();
    }

    public static void init(Application context) {
        initOnUiThread(context);
        initOnWorkThread(context);
    }

    private static void initBugly(Context context, String channel, boolean isDebug) {
        //测试环境使用测试appid
        String appId = isDebug ? "YOUR_BUGLY_TEST_APP_ID" : "YOUR_BUGLY_APP_ID";
        // The version sent to crash reporting is versionName_versionCode, e.g. 2.3.0 and 230 give
        // "2.3.0_230".
        String version = AppInfo.getAppVersion() + "_" + AppInfo.getAPPVersionCode();
        // The user ID is read once here; AccountManager.setUser updates it later through
        // CrashReport.setUserId.
        String userIdStr = UserSession.getUserIdStr();
        String buildTime = AppInfo.getBuildTime();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(version);
        strategy.setAppChannel(channel);
        strategy.setDeviceID(DeviceIdUtils.getDeviceId());
        CrashReport.initCrashReport(context, appId, isDebug, strategy);
        // isDebug both selects the test app ID and marks this device as a development device.
        CrashReport.setIsDevelopmentDevice(context, isDebug);
        CrashReport.setSdkExtraData(context, "build_time", buildTime);
        CrashReport.setUserId(userIdStr);
    }

    public static void initOnUiThread(Application context) {
        Logger.d(TAG, "initOnUiThread() called");
        if (!hasAgreePrivacyProtocol()) {
            Logger.d(TAG, "initOnUiThread: hasAgreePrivacyProtocol is false, return");
            return;
        }

        if (sHasInitialedOnUiThread) {
            Logger.d(TAG, "initOnUiThread: sHasInitialedOnUiThread is true, return");
            return;
        }

        // 初始化OAID
        OaidHelper.instance().initOAID(context);

        // 加载系统配置
        ConfigLoader.loadConfig();

        String channel = AppInfo.getChannel(context);
        initQsbkStatSdk(context, channel);
        initPush(context);
        StatServiceHelper.get().init(context, channel);
        initBugly(context, channel, AppConfig.isTestMode());

        // The flag is set only after every step returns, so an exception midway leaves it false
        // and a later call runs the whole sequence again.
        sHasInitialedOnUiThread = true;
        Logger.d(TAG, "initOnUiThread: initialed");
    }

    public static void initOnWorkThread(Context context) {
        Logger.d(TAG, "initOnWorkThread() called");
        if (!hasAgreePrivacyProtocol()) {
            Logger.d(TAG, "initOnWorkThread: hasAgreePrivacyProtocol is false, return");
            return;
        }

        if (sHasInitialedOnWorkThread) {
            Logger.d(TAG, "initOnWorkThread: sHasInitialedOnWorkThread is true, return");
            return;
        }

        // On the main thread the work goes to AsyncTask's shared pool; from any other thread it
        // runs inline on the caller.
        if (isMainThread()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                initOnWorkThreadDirectly(context);
            });
        } else {
            initOnWorkThreadDirectly(context);
        }

        // Set as soon as the task is handed off, before it has run, so a second call right after
        // does not start it twice.
        sHasInitialedOnWorkThread = true;
        Logger.d(TAG, "initOnWorkThread: initialed");
    }

    private static void initPush(Context context) {
        // 注册推送
        PushProcessor.registerPush();

        PushLogSetter.setLogger(context, new PushLogCallback() {
            @Override
            public void log(String msg, Throwable e) {
                Logger.e("push", msg, e);
            }

            @Override
            public void setTag(String tag) {
                Logger.d("push", "setTag " + tag);
            }

            @Override
            public void log(String msg) {
                Logger.d("push", msg);
            }
        });
    }

    private static void initQsbkStatSdk(Context context, String channel) {
        String deviceId = DeviceIdUtils.getDeviceId();
        StatFacade.setParamConfig(context, channel, deviceId);
        StatFacade.init(context, deviceId);
    }

    private static boolean isMainThread() {
        // A background thread without a looper gets null from myLooper, which never equals the
        // main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void initOnWorkThreadDirectly(Context context) {
        // 美颜、滤镜等本地资源
        LocalResourceProcessor.INSTANCE.start();
    }
}
