/*
 * Asks the server whether a newer build exists for the installed version code, records the answer
 * in AppPrefs, and shows the upgrade dialog when a page can host it. The callback is registered on
 * the request finishing, apart from onSuccess, so it is not tied to whether a dialog appears.
 */
package app;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.AppRuntime;
import http.HttpRequest;
import qsbk.app.remix.model.UpgradeInfo;
import qsbk.app.remix.net.update.UpdateService;
import qsbk.app.remix.ui.UpgradeDialog;

/**
 * 检查新版本：有新版本时显示升级对话框，之后执行 callback。
 */
public class UpdateChecker {

    private static final String URL_UPGRADE = "https://api.app.example/v1/app/upgrade";

    /**
     * @param activity 显示对话框的页面，为 null 时用当前页面
     * @param callback 检查结束后执行，可为 null
     */
    public static void update(Activity activity, Runnable callback) {
        HttpRequest.get(URL_UPGRADE).tag("UpdateChecker").silent()
                .param("version_code", String.valueOf(AppInfo.getAPPVersionCode()))
                .onSuccess(body -> {
                    // When the body has no upgrade object, String.valueOf gives the text "null",
                    // which Gson parses to null. Info is then null and the update flag is cleared.
                    UpgradeInfo info = AppRuntime.fromJson(String.valueOf(body.optJSONObject("upgrade")), UpgradeInfo.class);
                    AppPrefs.INSTANCE.setUpdate(info != null);
                    // The fallback page is looked up when the response arrives, not when the check
                    // started.
                    Activity target = activity != null ? activity : AppRuntime.getInstance().getAttachedActivity();
                    // No dialog appears while a download is already running, or when the page
                    // cannot host fragments or is finishing or destroyed.
                    if (info != null && !UpdateService.isUpgrading() && target instanceof FragmentActivity
                            && AppRuntime.isActive(target)) {
                        UpgradeDialog.newInstance(info).show(((FragmentActivity) target).getSupportFragmentManager(), "upgrade");
                    }
                })
                .onFinished(() -> {
                    if (callback != null) {
                        callback.run();
                    }
                })
                .request();
    }
}
