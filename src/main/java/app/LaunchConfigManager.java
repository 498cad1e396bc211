/*
 * Chooses the launch entry activity and fetches the server's launch configuration into AppPrefs.
 * canUpdateIgnoreResult gates both. When it is true, MainActivity is the entry and the config may
 * be fetched; otherwise the verify activity is used and the Context-taking update methods fetch
 * nothing. The fetch runs either directly or after UpdateChecker finishes its check, and the
 * caller's success, failure and finish callbacks are passed through.
 */
package app;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import http.HttpRequest;

import org.json.JSONObject;

import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.MainVerifyActivity;

import app.common.AppPrefs;
import app.common.PackageUtil;

/**
 * 管理APP启动相关的若干配置
 */
public final class LaunchConfigManager {

    /**
     * remix包或未要求强制获取启动配置时返回true
     */
    public static boolean canUpdateIgnoreResult(Context context) {
        // With the force flag off every package may fetch; with it on only the remix package may.
        return PackageUtil.isPackageRemix(context) || !AppPrefs.INSTANCE.getForceLaunchConfig();
    }

    public static Class<?> getMainEntryClass(Context context) {
        return canUpdateIgnoreResult(context)
            ? MainActivity.class : MainVerifyActivity.class;
    }

    public static void navToMain(FragmentActivity activity) {
        Intent intent = new Intent(activity, getMainEntryClass(activity));
        // Clearing the task leaves the main entry as the only activity on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void setForceUpdate(boolean update) {
        AppPrefs.INSTANCE.setForceLaunchConfig(update);
    }

    public static void update(Context context) {
        if (canUpdateIgnoreResult(context)) {
            update(false, null, null, null);
        }
    }

    private static void updateLaunchConfigDirectly(HttpRequest.SuccessCallback successCallback, HttpRequest.FailureCallback failCallback, HttpRequest.FinishCallback finishCallback) {
        HttpRequest.get("https://api.app.example/v1/launch/stay/tab_v2").silent().tag("APP_LAUNCH_TAB")
                .onSuccess(body -> {

                    // 保存服务器返回的启动配置
                    AppPrefs prefs = AppPrefs.INSTANCE;
                    // Missing keys fall back to optInt's 0 and optString's empty string, so a
                    // response without these keys overwrites each stored value with those
                    // defaults.
                    prefs.setLaunchV2(true);
                    prefs.setLaunchTabIndex(body.optInt("idx"));
                    prefs.setLaunchAudioListShow(body.optInt("audio_list_show"));
                    prefs.setLaunchTabOrder(body.optString("order"));
                    prefs.setLaunchTabBg(body.optString("tabBg"));
                    prefs.setLaunchTabOvoDefaultShow(body.optInt("et"));
                    prefs.setLaunchTabOvoPriceShow(body.optInt("sc"));
                    prefs.setLaunchBeautyTips(body.optString("beauty_tips"));
                    prefs.setLaunchTopIndex(body.optString("index_top"));


                    // The callback runs after the values are saved, so it can read the new launch
                    // config from AppPrefs.
                    if (successCallback != null) {
                        successCallback.call(body);
                    }
                })
                .onFailed(failCallback)
                .onFinished(() -> {
                    if (finishCallback != null) {
                        finishCallback.call();
                    }
                })
                .request();
    }

    public static boolean update(Context context, HttpRequest.FinishCallback finishCallback) {
        if (canUpdateIgnoreResult(context)) {
            update(true, null, null, finishCallback);
            // Returns false without calling finishCallback when fetching is not allowed, so the
            // caller must continue its own flow in that case.
            return true;
        } else {
            return false;
        }
    }

    public static void update(boolean needCheckUpdate, HttpRequest.SuccessCallback successCallback, HttpRequest.FailureCallback failCallback, HttpRequest.FinishCallback completeCallback) {
        // 直接进行更新
        if (!needCheckUpdate) {
            updateLaunchConfigDirectly(successCallback, failCallback, completeCallback);
            return;
        }

        // 先检查更新，再获取启动配置
        UpdateChecker.update(null, () -> updateLaunchConfigDirectly(successCallback, failCallback, completeCallback));
    }
}
