// Stand-in for the push service behind the push SDK (not served): it sends the app's push
// receiver the broadcasts the real service would (register result, pass-through messages,
// notifications arrived and clicked), to this package only.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public final class PushServiceStandIn {

    private PushServiceStandIn() {
    }

    /** Registration answers with a token that stays the same for this app and app id. */
    static void register(Context context, String appId) {
        // The real push service issues the regId from its server; here it is a name-based UUID,
        // made without any network.
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appId)
                .getBytes(StandardCharsets.UTF_8)).toString();
        send(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE,
                new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, ""));
    }

    public static void passThrough(Context context, String content) {
        send(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new MiPushMessage(content, null, false));
    }

    public static void notificationArrived(Context context, String content, String description) {
        send(context, PushMessageReceiver.ACTION_MESSAGE_ARRIVED, new MiPushMessage(content, description, true));
    }

    public static void notificationClicked(Context context, String content, String description) {
        send(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new MiPushMessage(content, description, true));
    }

    private static void send(Context context, String action, Serializable message) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
