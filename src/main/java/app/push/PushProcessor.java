/*
 * Handles incoming push payloads and notification clicks, and keeps the device push token bound on
 * the server. processPush parses the JSON, stores and broadcasts the unread count, then for a
 * logged-in user tries logout, OVO calls and router jumps in that order; only if none applies does
 * it show a notification, and only while the app is in the background. Clicks go through
 * handlePushClicked, which opens the redirect intent and records click stats. Binding compares the
 * stored token with the device-bound and user-bound tokens kept in AppPrefs.INSTANCE, posts to a
 * bind endpoint, and onBindSuccess writes back whichever of the two was bound.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mipush.sdk.MiPushClient;

import http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.ovo.OvoAnchorActivity;
import qsbk.app.ovo.OvoHelper;
import qsbk.app.ovo.R;
import qsbk.app.remix.ui.DialogToLoginActivity;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.Logger;
import app.common.RegionUtils;

import app.AccountManager;
import app.NotificationHelper;
import app.AccountStatus;

import app.stats.StatFacade;

import app.stat.StatEvents;

/**
 * 处理消息，Ovo通过通话
 */
public class PushProcessor {

    /**
     * Log tag shared by the push parsing and token binding paths.
     */
    public static final String PUSH = "push";
    private static final String TAG = "PushProcessor";


    /**
     * 处理通知点击：跳转并上报点击统计，需要时显示OVO来电通知
     */
    public static void handlePushClicked(Context context, String jsonArg, String type, JSONObject extraJsonObj, boolean handlePushNotification) {
        Logger.d(TAG, "handlePushClicked: type = %s, extraJsonObj = %s, ", type, extraJsonObj);
        // While a video chat is active, nothing happens: no redirect, no click stat, no call
        // notification.
        if (AccountStatus.isOvoVideoChatting()) {
            //正在视频聊天，也就不需要响应OVO的通过了。
            return;
        }
        Intent intent = NotificationHelper.getRedirectIntent(context, type, extraJsonObj);
        context.startActivity(intent);

        StatEvents.statPushSystemClick(jsonArg);
        // Only processPush reaches this with true (through processOvoCalls); clicks from
        // processPushClicked pass false and only redirect.
        if (handlePushNotification) {
            //通过Notification来处理OVO通过
            String msg;
            try {
                // The message comes from the top-level payload, not from extra; a parse failure
                // falls back to an empty string.
                msg = new JSONObject(jsonArg).optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "";
            }
            String url = intent.getData().toString();
            OvoHelper.showOvoCallNotification(msg, url);
        }
    }

    /**
     * Writes the user-bound token only when logged in and isUserBind is set, otherwise the
     * device-bound token. For example, a successful unbind calls onBindSuccess("", false), which
     * clears the device-bound value.
     */
    public static void onBindSuccess(String pushToken, boolean isUserBind) {
        if (AccountManager.getInstance().isLogin() && isUserBind) {
            AppPrefs.INSTANCE.setPushUserBind(TextUtils.isEmpty(pushToken) ? "" : pushToken);
        } else {
            AppPrefs.INSTANCE.setPushBind(TextUtils.isEmpty(pushToken) ? "" : pushToken);
        }
    }

    /**
     * OVO的拨打
     *
     * @return false代表消息事件没处理
     */
    public static boolean processOvoCalls(Context context, String jsonArg, String type, String extra, boolean notificationArrive) {

        try {
            // An empty or invalid extra throws here and is caught below, so the method returns
            // false and processPush moves on to the router and notification steps.
            JSONObject extraJsonObj = new JSONObject(extra);
            String redirectType = extraJsonObj.optString("redirect_type");
            // True is returned for all three OVO redirect types even when the push is ignored, so
            // the caller never shows a notification for them.
            if (TextUtils.equals(redirectType, "1v1") || TextUtils.equals(redirectType, "1v1_mc") || TextUtils.equals(redirectType, "sys1v1_mc")) {
                //OVO拨打相关
                if (TextUtils.equals(redirectType, "1v1") && AppRuntime.getInstance().getAttachedActivity() instanceof OvoAnchorActivity) {
                    //已经进行OVO页面，屏蔽PUSH
                    Logger.d(TAG, "OVO-PUSH-DELAY:::processOvoCalls: OvoAnchorActivity was on the top, ignore");
                } else {
                    // A sys1v1_mc call is dropped while the user is broadcasting live.
                    if (TextUtils.equals(redirectType, "sys1v1_mc") && AccountStatus.isVideoLiving()) {
                        Logger.d(TAG, "processOvoCalls: sys1v1_mc, but living, ignore");
                    } else {
                        handlePushClicked(context, jsonArg, type, extraJsonObj, notificationArrive);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "processOvoCalls error", e);
        }
        return false;
    }


    /**
     * 处理收到的推送消息
     */
    public static void processPush(Context context, String jsonArg) {
        try {
            JSONObject jsonObject = new JSONObject(jsonArg);
            int messageUnread = jsonObject.optInt("unread_count", 0);
            String type = jsonObject.optString("type");
            // The title defaults to the app name, and the title field inside extra overrides it
            // when present.
            String title = context.getResources().getString(R.string.app_name);
            String message = jsonObject.optString("message");

            String extra = jsonObject.optString("extra");
            JSONObject extraJsonObj = null;
            if (!TextUtils.isEmpty(extra)) {
                extraJsonObj = new JSONObject(extra);
                title = extraJsonObj.optString("title", title);
            }

            // The unread count is saved and broadcast before the login check, so badges update
            // even for a logged-out user.
            AppPrefs.INSTANCE.setMessageUnread(messageUnread);

            //广播消息未读数目
            Intent intent = new Intent("action_message_unread");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (!AccountStatus.isLogin()) {
                //用户未登录时，忽略PUSH
                return;
            }
            boolean isAppInBackground = AppRuntime.getInstance().isAppRunInBackground();
            // Logout, OVO calls and router jumps are tried in this order; the first one that
            // handles the push ends processing.
            if (processUserLogout(context, type, jsonArg, isAppInBackground)) {
                //处理了登出消息
                return;
            }
            if (processOvoCalls(context, jsonArg, type, extra, true)) {
                //处理了OVO通话，不再显示通知
                return;
            } else if (processRouter(context, type, message)) {
                //直接使用了Router跳转页面，不再显示通知
                return;
            }
            // Example: an empty message with unread_count 3 becomes the "you received" text, then
            // 3, then the message-count text.
            if (TextUtils.isEmpty(message) && messageUnread > 0) {
                message = context.getResources().getString(qsbk.app.remix.R.string.msg_notify_you_receive) + messageUnread + context.getResources().getString(qsbk.app.remix.R.string.msg_notify_message_count);
            }
            // Foreground pushes, and pushes whose message is still empty, get no system
            // notification.
            if (!TextUtils.isEmpty(message) && isAppInBackground) {
                //有消息内容且App在后台时才弹出
                NotificationHelper.instance().showNotification(context, type, title, message, System.currentTimeMillis(), extraJsonObj);
            }
        } catch (Exception e) {
            //解析失败的就不需要弹出了
            Logger.e(PUSH, "process push failed", e);
        }
    }


    /**
     * 点击通知，带着跳转地址
     */
    public static void processPushClicked(Context context, String jsonArg) {
        // On a parse failure the redirect still runs, with a null type and an empty extra object.
        JSONObject extraJsonObj = new JSONObject();
        String type = null;
        int messageUnread = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonArg);
            messageUnread = jsonObject.optInt("unread_count", 0);
            type = jsonObject.optString("type");
            String extra = jsonObject.optString("extra");
            if (!TextUtils.isEmpty(extra)) {
                extraJsonObj = new JSONObject(extra);
            }
        } catch (Exception e) {
            Logger.e(PUSH, "process push clicked failed", e);
        }

        //更新当前未读数目
        if (messageUnread > 0) {
            AppPrefs.INSTANCE.setMessageUnread(messageUnread);

            //广播消息未读数目
            Intent intent = new Intent("action_message_unread");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        handlePushClicked(context, jsonArg, type, extraJsonObj, false);
    }

    /**
     * 使用Router导航页面
     */
    private static boolean processRouter(Context context, String type, String target) {
        // For router pushes, the message field is the target URI handed to ARouter.
        if (TextUtils.equals(type, "router") && !TextUtils.isEmpty(target)) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build(Uri.parse(target)).navigation(context);
            return true;
        }
        return false;
    }

    public static boolean processUserLogout(Context context, String type, String jsonArg, boolean isAppInBackground) {
        if ("system_logout".equals(type)) {
            //系统登出
            AccountStatus.logout();

            // Logout happens whether or not the app is in the background; only the login dialog
            // needs the foreground.
            if (!isAppInBackground) {
                //App在前台的时候，直接显示弹窗
                DialogToLoginActivity.launch(context, jsonArg);
            }
            return true;
        }
        return false;
    }

    public static void registerPush() {
        // The push SDK is registered only in the CN region; elsewhere only the region is reported
        // as a stat event.
        if (RegionUtils.isRegionCN()) {
            MiPushClient.registerPush(AppRuntime.getInstance().getAppContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else {
            StatFacade.onEvent("user_region", RegionUtils.getRegion());
        }
    }

    /**
     * 请求绑定Push推送token
     */
    public static void toBindPush() {
        // Binds at device level, since the single-argument overload passes userBind false.
        toBindPush(AppPrefs.INSTANCE.getPushToken());
    }

    public static void toBindPushIfNot() {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        final String pushToken = appPrefs.getPushToken();
        // With no token, registration is started instead and no bind is attempted in this call.
        if (TextUtils.isEmpty(pushToken)) {
            //没token
            Logger.e(PUSH, "push token is null");
            registerPush();
            return;
        }
        final String pushBindToken = appPrefs.getPushBind();
        final String pushBindUserToken = appPrefs.getPushUserBind();
        boolean isLogin = AccountManager.getInstance().isLogin();
        Logger.d(PUSH, "to bind push if not, isLogin:" + isLogin + ", pushToken:" + pushToken + ", pushBindToken: " + pushBindToken + ", pushBindUserToken:" + pushBindUserToken);
        // Example: token "A", device bind "A" and an empty user bind while logged in give
        // userBindNot true, so the user-bind endpoint is called with "A".
        boolean bindNot = TextUtils.isEmpty(pushBindToken) || !pushToken.equals(pushBindToken);
        boolean userBindNot = isLogin && (TextUtils.isEmpty(pushBindUserToken) || !pushToken.equals(pushBindUserToken));
        if (bindNot || userBindNot) {
            toBindPush(pushToken, userBindNot);
        }
    }

    public static void toUnbindPush() {
        final AppPrefs appPrefs = AppPrefs.INSTANCE;
        String pushToken = appPrefs.getPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            //没token
            Logger.e(PUSH, "push token is null");
            return;
        }
        // A successful unbind clears only the device-bound token; the user-bound value stays
        // stored.
        HttpRequest.post("https://api.example/v1/push/unbind").tag("unbind_push").silent()
                .param("push_name", appPrefs.getPushName())
                .param("push_token", pushToken)
                .onSuccessCallback(baseResponse -> onBindSuccess("", false))
                .request();

    }

    public static void toBindPush(String pushToken) {
        toBindPush(pushToken, false);
    }


    public static void toBindPush(boolean userBind) {
        NotificationHelper.instance().cancelLogoutNotification();
        toBindPush(AppPrefs.INSTANCE.getPushToken(), userBind);
    }
    /**
     * 请求绑定Push推送token
     */
    public static void toBindPush(String pushToken, boolean userBind) {
        if (TextUtils.isEmpty(pushToken)) {
            //没token
            Logger.e(PUSH, "push token is null");
            registerPush();
            return;
        }
        // The user endpoint is chosen under the same login and userBind condition that
        // onBindSuccess uses to pick which preference to write.
        HttpRequest.post(AccountManager.getInstance().isLogin() && userBind ? "https://api.example/v1/push/user/bind" : "https://api.example/v1/push/bind").tag("bind_push").silent()
                .param("push_name", AppPrefs.INSTANCE.getPushName())
                .param("push_token", pushToken)
                .onSuccessCallback(baseResponse ->
                        onBindSuccess(pushToken, userBind)
                )
                .onFailed((errorCode, errorMsg) -> {
                    // Error codes -804 and -805 are recorded as a successful bind; any other
                    // failure leaves the preferences unchanged, so toBindPushIfNot retries later.
                    switch (errorCode) {
                        case -804:
                        case -805:
                            onBindSuccess(pushToken, userBind);
                            break;
                    }
                }).request();
    }
}
