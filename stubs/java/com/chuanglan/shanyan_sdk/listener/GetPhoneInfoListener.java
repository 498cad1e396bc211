// Stand-in for the one-key sign-in SDK (not served): result of the phone-info prefetch.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
