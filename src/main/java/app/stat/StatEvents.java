/*
 * Builds named analytics events for the user page, the main page, login, account switching,
 * profile completion and push messages, and hands them to StatServiceHelper. Events that carry
 * data fill a map through StatServiceHelper.put and send the name with the map; the others send
 * the name alone. Every event name here starts with mobile_, the prefix that RemixStatService's
 * routing checks.
 */
package app.stat;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;

import app.common.AppRuntime;
import app.common.PackageUtil;
import app.stats.StatServiceHelper;

public final class StatEvents {

    private static final String TAG = "RemixStat";

    /**
     * A null user sends nothing. is_self is "yes" or "no", taken from user.isMe().
     */
    public static void statUserPage(@Nullable User user) {
        if (user == null) {
            StatServiceHelper.d(TAG, "statUserPage: user is null, return");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        StatServiceHelper.put(map, "other_id", user.getStatId());
        StatServiceHelper.put(map, "other_name", user.getName());
        StatServiceHelper.put(map, "is_self", user.isMe() ? "yes" : "no");
        StatServiceHelper.onEvent("mobile_data_page_visit", map);
    }

    // -------------------------------------------------- Main ------------------------------------------------------

    public static void statMainPage() {
        StatServiceHelper.onEvent("mobile_main_page_visit");
    }

    // -------------------------------------------------- Login ------------------------------------------------------
    private static void statLoginState(String loginWay, String loginType, boolean isSuccess, String failReason) {
        // One map serves two events. The success event is sent only on success in the Remix
        // package and carries just login_way and login_type. is_ok and fail_reason are added
        // afterwards for the click event, so the order of these steps decides what each event
        // holds. An empty loginType defaults to the phone-number-login label.
        Map<String, Object> map = new HashMap<>();
        StatServiceHelper.put(map, "login_way", loginWay);
        StatServiceHelper.put(map, "login_type", TextUtils.isEmpty(loginType)
                ? "手机号登录"
                : loginType);
        if (isSuccess && PackageUtil.isPackageRemix(AppRuntime.getInstance().getAppContext())) {
            StatServiceHelper.onEvent("mobile_login_finish_success", map);
        }

        StatServiceHelper.put(map, "is_ok", isSuccess ? "yes" : "no");
        // On success fail_reason is always sent empty, whatever failReason holds.
        StatServiceHelper.put(map, "fail_reason", isSuccess ? "" : failReason);
        StatServiceHelper.onEvent("mobile_login_finish_click", map);
    }

    public static void statLoginSuccess(boolean isManualLogin, String loginType) {
        // The manual flag picks login_way: the manual-login label or the default direct-login
        // label.
        statLoginState(isManualLogin ? "手动登录" : "默认直接登录", loginType, true, "");
    }

    public static void statLoginFail(boolean isManualLogin, String loginType, String failReason) {
        statLoginState(isManualLogin ? "手动登录" : "默认直接登录", loginType, false, failReason);
    }

    // -------------------------------------------------- 切换账号 ------------------------------------------------------
    public static void statSwitchAccount(@Nullable User oldUser) {
        // A null oldUser is only logged; the click event is sent either way.
        if (oldUser == null) {
            StatServiceHelper.d(TAG, "statUserPage: oldUser is null, return");
        }
        StatServiceHelper.onEvent("mobile_my_account_click");
    }

    public static void statSwitchAccountFail(String loginType, String failReason) {
        // Uses the account-switch label as login_way; an empty failReason becomes the default
        // switch-failure text.
        statLoginState("切换账号", loginType, false,
                TextUtils.isEmpty(failReason) ? "切换账号失败" : failReason);
    }

    public static void statSwitchAccountSuccess(String loginType) {
        statLoginState("切换账号", loginType, true, "");
    }

    // -------------------------------------------------- 完善用户信息 ------------------------------------------------------

    public static void statFullUserInfoPage() {
        StatServiceHelper.onEvent("mobile_newuser_input_visit");
    }

    public static void statFullUserInfoClick(boolean isFinish) {
        // button_type is the finish label when isFinish is true, and the skip label otherwise.
        StatServiceHelper.onEvent("mobile_newuser_input_click", "button_type", isFinish ? "完成" : "跳过");
    }

    // -------------------------------------------------- 推送 ------------------------------------------------------

    private static void statPush(@NonNull String event, String msgJson) {
        // msgJson must be a JSON object string with optional message and type fields, and an
        // optional extra field that is itself a JSON string holding push_id and title.
        if (TextUtils.isEmpty(msgJson)) {
            StatServiceHelper.d(TAG, "statPush: %s, msgJsonStr is null or empty, return", event);
            return;
        }
        String message = null;
        String type = null;
        String title = null;
        // push_id stays 0 and title stays null when extra is absent or empty.
        int pushId = 0;
        try {
            JSONObject msgJsonObj = new JSONObject(msgJson);
            message = msgJsonObj.optString("message");
            type = msgJsonObj.optString("type");
            String extraJsonStr = msgJsonObj.optString("extra");
            if (!TextUtils.isEmpty(extraJsonStr)) {
                JSONObject extraJsonObj = new JSONObject(extraJsonStr);
                pushId = extraJsonObj.optInt("push_id");
                title = extraJsonObj.optString("title");
            }
            StatServiceHelper.d(TAG, "statPush: %s, msgJson = %s", event, msgJsonObj.toString(4));
        } catch (Exception e) {
            // Any parse failure, including a malformed extra string, logs the raw input and sends
            // nothing.
            StatServiceHelper.d(TAG, "statPush: %s, msgJson = %s", event, msgJson);
            return;
        }


        Map<String, Object> map = new HashMap<>();
        // push_id is sent as a string, so 0 becomes "0".
        StatServiceHelper.put(map, "push_id", pushId + "");
        StatServiceHelper.put(map, "push_type", type);
        StatServiceHelper.put(map, "push_title", title);
        StatServiceHelper.put(map, "push_content", message);

        StatServiceHelper.onEvent(event, map);
    }

    public static void statPushSystemExpose(String msgJsonStr) {
        statPush("mobile_push_system_expose", msgJsonStr);
    }

    public static void statPushSystemClick(String msgJsonStr) {
        statPush("mobile_push_system_click", msgJsonStr);
    }

    public static void statPushAppExpose(String msgJsonStr) {
        statPush("mobile_push_app_expose", msgJsonStr);
    }

    public static void statPushAppClick(String msgJsonStr) {
        statPush("mobile_push_app_click", msgJsonStr);
    }
}
