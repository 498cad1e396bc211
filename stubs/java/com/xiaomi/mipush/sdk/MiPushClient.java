// Stand-in for the push SDK's client (push SDK not served): registering asks the push service
// stand-in, which answers the app's receiver with a "register" command result.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import pushlogger.PushLogSetter;

public class MiPushClient {

    /**
     * appKey is ignored here; the real SDK sends it with the registration.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        PushLogSetter.log("registerPush: " + appId);
        PushServiceStandIn.register(context, appId);
    }
}
