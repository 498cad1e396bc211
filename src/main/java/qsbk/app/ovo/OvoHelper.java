/*
 * Static helpers for the one-to-one video call feature. They keep the current user's anchor state
 * (room id, price, privilege, call-on-hold and camera flag) in AppPrefs, build the HTTP requests
 * for that feature, and route to "/ovo/detail". checkOvoAnchorStatus(FinishCallback) fetches the
 * logged-in user's anchor info and writes it to those prefs, and isAnchor, isOnlineAnchor,
 * isOfflineAnchor and the price getters read it back. The public navToOvoCall and guideToInviteOvo
 * methods either build an empty Ovo, when the user is an online anchor, or fetch and parse the
 * author's anchor info. Both then hand off to the private navToOvoCall.
 */
package qsbk.app.ovo;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.reflect.TypeToken;

import location.LocationHelper;
import location.LocationInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import http.HttpRequest;

import session.UserSession;

import qsbk.app.core.arouter.NotificationService;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;

import app.NotificationHelper;
import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.Logger;
import app.common.NotificationUtils;
import app.common.PermissionUtils;
import app.common.ToastUtils;

import router.ARouterManager;

public class OvoHelper {

    private static final String TAG = "OvoHelper";

    /**
     * Held weakly so this static field does not keep the activity alive; set by attachActivity and
     * read only by hasAttachedActivity.
     */
    private static WeakReference<OvoBaseActivity> mOvoActivityWeakRef;

    public static void attachActivity(OvoBaseActivity activity) {
        mOvoActivityWeakRef = new WeakReference<>(activity);
    }

    public static void cancelOvoNotification() {
        NotificationUtils.cancelNotification(NotificationHelper.ID_OVO_CALL);
    }

    /**
     * Only a success callback is attached, so the caller hears nothing when the request fails.
     */
    public static void checkOvoAnchorStatus(@NonNull User author, HttpRequest.SuccessCallback successCallback) {
        checkOvoAnchorStatusReqBuilder(author)
                .onSuccess(successCallback)
                .request();
    }

    /**
     * Queries by the author's platform id, unlike the other requests here, which send origin id
     * and source.
     */
    private static HttpRequest checkOvoAnchorStatusReqBuilder(@NonNull User author) {
        return HttpRequest.get("https://api.sample.example/v1/onematch/anchor/info")
                .param("user_id", author.getPlatformIdStr())
                .tag("ovo_anchor_status")
                .silent();
    }

    /**
     * Uses the last saved location and chat type "video"; with no saved location or an empty city,
     * no location params are sent.
     */
    public static HttpRequest createOvoRoomReqBuilder() {
        LocationInfo locationInfo = LocationHelper.getLastSavedLocation(false);
        return createOvoRoomReqBuilder(locationInfo, "video");
    }

    public static long getRoomId() {
        return AppPrefs.INSTANCE.getOvoRoomId();
    }

    /**
     * The tag includes the room id, so requests for different rooms get distinct tags.
     */
    public static HttpRequest getRoomInfoReqBuilder(LifecycleOwner owner, String roomId) {
        return HttpRequest.get("https://live.sample.example/v1/onematch/select1v1")
                .lifecycle(owner)
                .tag("room_info_" + roomId)
                .params("room_id", roomId)
                .params("source_id", UserSession.getUserIdStr())
                .params("source", UserSession.getUserOriginStr());
    }

    /**
     * Derived from the stored price; for example a price of 20 gives 100.
     */
    public static int getVideoChatCharmingPrice() {
        return getVideoChatPrice() * 5;
    }

    public static int getVideoChatPrice() {
        return AppPrefs.INSTANCE.getOvoPrice();
    }

    /**
     * 跳转到一对一通话页，并标记为邀请引导（忽略价格弹窗）。
     * 非在线主播时，先查询主播状态再跳转。
     */
    public static void guideToInviteOvo(Context activity, User author, String roomIdOrNull) {
        // An online anchor skips the status request and passes a fresh Ovo, whose author is filled
        // in later. Otherwise navigation waits for the author's anchor info, and nothing happens
        // if it fails to parse or the request fails.
        if (isOnlineAnchor()) {
            Ovo data = new Ovo();
            data.isIgnorePriceDialog = true;
            data.isFromInviteGuide = true;
            navToOvoCall(activity, author, roomIdOrNull, data);
        } else {
            checkOvoAnchorStatus(author, success -> {
                Ovo data = AppRuntime.fromJson(success.toString(), new TypeToken<Ovo>() {
                });
                if (data != null) {
                    data.isIgnorePriceDialog = true;
                    data.isFromInviteGuide = true;
                    navToOvoCall(activity, author, roomIdOrNull, data);
                }
            });
        }
    }

    public static boolean hasAttachedActivity() {
        // False when no activity was ever attached or the reference has been cleared; otherwise
        // AppRuntime.isActive decides.
        if (mOvoActivityWeakRef == null) {
            return false;
        }
        return AppRuntime.isActive(mOvoActivityWeakRef.get());
    }

    public static boolean hasPrivilege() {
        // Any stored value of zero or below counts as no privilege.
        return AppPrefs.INSTANCE.getOvoPrivilege() > 0;
    }

    /**
     * 当前用户是否有身份开通水晶留影的判断
     *
     * @return true，开通过；否则，否
     */
    public static boolean isAnchor() {
        return UserSession.get().isLogin() && hasPrivilege();
    }

    public static boolean isCallOnHold() {
        return AppPrefs.INSTANCE.getOvoCallOnHoldOfBoolean();
    }

    /**
     * Both the runtime CAMERA permission and the stored user preference must hold.
     */
    public static boolean isCameraOpen(Context context) {
        return PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                && AppPrefs.INSTANCE.getOvoCameraOpen();
    }

    public static boolean isOfflineAnchor() {
        // Offline means privileged but with stored room id 0. Online instead needs only login and
        // a room id above 0, without checking privilege. A negative room id is neither.
        return isAnchor() && getRoomId() == 0;
    }

    public static boolean isOnlineAnchor() {
        return UserSession.get().isLogin() && getRoomId() > 0;
    }

    public static HttpRequest createOvoRoomReqBuilder(LocationInfo locationInfo, String chatType) {
        return HttpRequest.post("https://live.sample.example/v1/onematch/create1v1")
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("source", UserSession.getUserOriginStr());
                    params.put("source_id", UserSession.getUserIdStr());
                    // Location, lat and lon are sent together only when a location with a
                    // non-empty city exists.
                    if (locationInfo != null && !TextUtils.isEmpty(locationInfo.city)) {
                        params.put("location", locationInfo.city);
                        params.put("lat", String.valueOf(locationInfo.latitude));
                        params.put("lon", String.valueOf(locationInfo.longitude));
                    }
                    // A null or empty chatType falls back to "video".
                    params.put("chat_type", TextUtils.isEmpty(chatType) ? "video" : chatType);
                    return params;
                });
    }

    public static void navToOvoCall(Context activity, User author, String roomIdOrNull) {
        // Defaults to showing the price dialog.
        navToOvoCall(activity, author, roomIdOrNull, false);
    }

    /**
     * 跳转到一对一通话页；非在线主播时，先查询主播状态再跳转。
     */
    public static void navToOvoCall(Context activity, User author, String roomIdOrNull, boolean isIgnorePrice) {
        // Same two branches as guideToInviteOvo, but only the price-dialog flag is set, from the
        // argument.
        if (isOnlineAnchor()) {
            Ovo data = new Ovo();
            data.isIgnorePriceDialog = isIgnorePrice;
            navToOvoCall(activity, author, roomIdOrNull, data);
        } else {
            checkOvoAnchorStatus(author, success -> {
                Ovo data = AppRuntime.fromJson(success.toString(), new TypeToken<Ovo>() {
                });
                if (data != null) {
                    data.isIgnorePriceDialog = isIgnorePrice;
                    navToOvoCall(activity, author, roomIdOrNull, data);
                }
            });
        }
    }

    public static boolean onInterceptForward() {
        // Returns true, after a toast, while an attached call activity is active, so the caller
        // can stop the forward.
        boolean ovoCalling = hasAttachedActivity();
        if (ovoCalling) {
            ToastUtils.Short(R.string.live_ovo_can_not_forward);
        }
        return ovoCalling;
    }

    public static HttpRequest ovoCallValidReqBuilder(BaseActivity activity, User author) {
        return HttpRequest.get("https://live.sample.example/v1/onematch/call/valid")
                .lifecycle(activity)
                .silent()
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("source_id", UserSession.getUserIdStr());
                    params.put("source", UserSession.getUserOriginStr());
                    // The queried user's fields are sent only when an author is given; with null
                    // only the current user is sent.
                    if (author != null) {
                        params.put("query_source_id", author.getOriginIdStr());
                        params.put("query_source", author.getOriginStr());
                    }
                    return params;
                })
                .onPreExecute(() -> {
                    if (activity != null) {
                        activity.runOnUiThread(activity::showSavingDialog);
                    }
                })
                .onFinished(() -> {
                    if (activity != null) {
                        activity.runOnUiThread(activity::hideSavingDialog);
                    }
                });
    }

    public static void setCameraOpen(boolean isOpen) {
        AppPrefs.INSTANCE.setOvoCameraOpen(isOpen);
    }

    public static void showOvoCallNotification(String nickName, String city) {
        // Notifies only when the app is in the background, and silently does nothing if the
        // routing lookup returns no service.
        if (AppRuntime.getInstance().isAppRunInBackground()) {
            NotificationService notificationService = ARouterManager.getInstance().navigation(NotificationService.class);
            if (notificationService != null) {
                notificationService.notify(nickName, city);
            }
        }
    }

    /**
     * 开关留力模式
     *
     * @param isOn true：开启，否则关闭
     * @return HttpRequest
     */
    public static HttpRequest switchCallOnHoldReqBuilder(boolean isOn) {
        // Only sends the switch; the local flag is changed separately, through updateCallOnHold.
        Logger.d(TAG, "OVO-OPT:::switchCallOnHold: isOn = %b", isOn);
        return HttpRequest.post("https://live.sample.example/v1/onematch/call_on_hold/switch")
                .tag("switch_call_on_hold")
                .param("source", UserSession.getUserOriginStr())
                .param("source_id", UserSession.getUserIdStr())
                .param("call_on_hold", isOn ? "1" : "0");
    }

    public static void updateCallOnHold(int callOnHold) {
        AppPrefs.INSTANCE.setOvoCallOnHold(callOnHold);
    }

    public static void updatePrivilege(int privilege) {
        AppPrefs.INSTANCE.setOvoPrivilege(privilege);
    }

    public static void updateRoomId(long roomId) {
        AppPrefs.INSTANCE.setOvoRoomId(roomId);
    }

    public static void updateVideoChatPrice(int price) {
        AppPrefs.INSTANCE.setOvoPrice(price);
    }

    private static void navToOvoCall(Context activity, User author, String roomIdOrNull, Ovo data) {
        // Ensures an author is always set: a null data gets a new Ovo, and parsed data without an
        // author takes the given one.
        if (data == null) {
            data = new Ovo();
            data.author = author;
        } else if (data.author == null) {
            data.author = author;
        }
        // A null or empty room id is reported as "unknown".
        String from = TextUtils.isEmpty(roomIdOrNull) ? "unknown" : roomIdOrNull;
        ARouterManager.getInstance()
                .build("/ovo/detail")
                .withSerializable("data", data)
                .withInt("type", 1)
                .withString("from", from)
                .withTransition(R.anim.core_anim_roll_up, R.anim.core_anim_still_when_down)
                .navigation(activity);
    }

    public static void checkOvoAnchorStatus(HttpRequest.FinishCallback callback) {
        User user = UserSession.getUser();
        // Without a logged-in user the request is never sent, so the callback is never invoked.
        if (user != null) {
            checkOvoAnchorStatusReqBuilder(user)
                    .onSuccess(success -> {
                        // On success the four parsed values overwrite the cached anchor state read
                        // by the getters above.
                        Ovo data = AppRuntime.getGson().fromJson(success.toString(), Ovo.class);
                        if (data != null) {
                            updateRoomId(data.roomId);
                            updateVideoChatPrice(data.price);
                            updatePrivilege(data.privilege);
                            updateCallOnHold(data.callOnHold);
                        }
                    })
                    .onFinished(callback)
                    .request();
        } else {
            Logger.e(TAG, "checkOvoAnchorStatus: user is null");
        }
    }
}
