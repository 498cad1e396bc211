/*
 * Receives Xiaomi push SDK callbacks and routes them into the app. Message callbacks store the
 * content, topic or alias in fields and hand the content to PushProcessor; arrival additionally
 * chooses, for logged-in users, between logout handling, PushProcessor.processOvoCalls and an
 * in-app overlay, then broadcasts an unread-message signal, while arrival and click each record a
 * stat event keyed by the message description. Command results record registration, alias, topic
 * and accept-time values, and a successful register persists the token in AppPrefs and requests
 * binding.
 */
package qsbk.app.remix.receiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.Logger;
import app.common.PermissionUtils;

import app.AccountStatus;

import app.push.PushProcessor;

import app.stats.StatServiceHelper;

import app.stat.StatEvents;

public class MiPushReceiver extends PushMessageReceiver {
    /**
     * Last values seen by this receiver instance; mMessage is also read later by the overlay
     * runnable, so it must be assigned before processNewMessageWindow is called.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        Logger.e("push", "onReceivePassThroughMessage: " + mMessage);
        // Topic takes precedence: the alias is recorded only when the message has no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        PushProcessor.processPush(context, mMessage);
    }


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        Logger.d("push", "onNotificationMessageClicked: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        PushProcessor.processPushClicked(context, mMessage);

        // add stat
        JSONObject obj = new JSONObject();
        try {
            obj.put("pushTitle_var", message.getDescription());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        StatServiceHelper.get().onEvent("pushClick", obj);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        Logger.d("push", "onNotificationMessageArrived: " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Everything in this block is skipped when logged out or when the content is not valid
        // JSON, yet the stats below are still recorded. optString yields "" for missing keys, so a
        // message without type reaches the overlay check as an empty type.
        try {
            if (AccountStatus.isLogin()) {
                JSONObject pushJson = new JSONObject(mMessage);
                String type = pushJson.optString("type");
                String messageText = pushJson.optString("message");
                String extra = pushJson.optString("extra");
                boolean isBackground = AppRuntime.getInstance().isAppRunInBackground();
                // Each handler returns whether it consumed the push: logout handling goes first,
                // then processOvoCalls, and only a push neither took may open the overlay.
                if (!PushProcessor.processUserLogout(context, type, messageText, isBackground)) {
                    if (!PushProcessor.processOvoCalls(context, mMessage, type, extra, false)) {
                        processNewMessageWindow(type, isBackground);
                    }
                }
                // Sent for every logged-in arrival whatever branch handled it, so unread counts
                // can refresh.
                Intent intent = new Intent("action_message_unread");
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                manager.sendBroadcast(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // add stat
        JSONObject obj = new JSONObject();
        try {
            obj.put("pushTitle_var", message.getDescription());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        StatServiceHelper.get().onEvent("pushShow", obj);
        StatEvents.statPushSystemExpose(mMessage);

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments may be null or shorter than expected; missing positions become null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.d("push", "onCommandResult: " + command + " - " + cmdArg1 + " (" + message.getResultCode() + " - " + message.getReason() + ")");
        if ("register".equals(command)) {
            // Only a result code of 0 changes state, in this and every other branch.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                appPrefs.setPushName("mipush");
                // The token is stored as "" rather than null, and the stored user binding is
                // cleared.
                appPrefs.setPushToken(!TextUtils.isEmpty(mRegId) ? mRegId : "");
                appPrefs.setPushUserBind("");

                // Binding is requested only when both storage and phone-state permissions are
                // held; otherwise the token is saved but not bound from here.
                if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    PushProcessor.toBindPush(mRegId);
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time carries the start and end of the accepted window as its first two
            // arguments.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Logger.d("push", "onReceiveRegisterResult: " + command + " - " + cmdArg1);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }

        }

    }

    /**
     * Overlays appear only while the app is in the foreground and only for an empty type or one of
     * the listed notice types.
     */
    private void processNewMessageWindow(String type, boolean isBackground) {
        if (!isBackground) {
            if (TextUtils.isEmpty(type)
                    || TextUtils.equals("family_notice", type)
                    || TextUtils.equals("article_reply", type)
                    || TextUtils.equals("follow_live", type)
                    || TextUtils.equals("system_notice", type)
                    || TextUtils.equals("user_follow", type)
                    || TextUtils.equals("comment_vote", type)
                    || TextUtils.equals("article_vote", type)
                    || TextUtils.equals("community_reply", type)
                    || TextUtils.equals("community_vote", type)
                    || TextUtils.equals("article_reward", type)
            ) {
                // The window is shown on the UI thread; the runnable reads mMessage when it runs,
                // not when it is posted.
                AppRuntime.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageOverlayWindowManager.getInstance().showNewMessageWindow(AppRuntime.getInstance().getAppContext(), mMessage);
                    }
                });
            }
        }
    }
}
