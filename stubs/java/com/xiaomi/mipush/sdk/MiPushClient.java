// Stand-in for the push SDK's client (push SDK not served). There is no push service on this
// machine: registering only logs, and no registration result is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import pushlogger.PushLogSetter;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        PushLogSetter.log("registerPush: no push service, nothing registered");
    }
}
