// Stand-in for the carrier one-key sign-in SDK (not served, and it needs a carrier network): it answers
// as a device whose SIM holds one fixed number. Code 1022 means success (as the app reads
// it); a token is "onekey:<phone>", which the app's server exchanges for a session.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginTokenListener;

public class OneKeyLoginManager {

    public static final int CODE_SUCCESS = 1022;
    public static final int CODE_FAILED = 1023;

    private static final OneKeyLoginManager sInstance = new OneKeyLoginManager();

    private boolean mInitialized;
    /**
     * The SIM's phone number this stand-in answers with; null means no SIM.
     */
    private final String mPhone = "13800000001";

    public static OneKeyLoginManager getInstance() {
        return sInstance;
    }

    /**
     * The flag is ignored here; the carrier SDK turns its own debug logging on with it.
     */
    public void setDebug(boolean debug) {
    }

    public void init(Context context, String appId, InitListener listener) {
        mInitialized = appId != null && !appId.isEmpty();
        listener.getInitStatus(mInitialized ? CODE_SUCCESS : CODE_FAILED, mInitialized ? "init ok" : "no app id");
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        boolean ok = mInitialized && mPhone != null;
        listener.getPhoneInfoStatus(ok ? CODE_SUCCESS : CODE_FAILED,
                ok ? mPhone.substring(0, 3) + "****" + mPhone.substring(mPhone.length() - 4) : "no phone info");
    }

    public void getLoginToken(LoginTokenListener listener) {
        boolean ok = mInitialized && mPhone != null;
        listener.getLoginTokenStatus(ok ? CODE_SUCCESS : CODE_FAILED, ok ? "onekey:" + mPhone : null);
    }
}
