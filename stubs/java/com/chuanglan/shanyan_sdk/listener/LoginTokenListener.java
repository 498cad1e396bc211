// Stand-in for the one-key sign-in SDK (not served): result of a sign-in, carrying the sign-in token.
package com.chuanglan.shanyan_sdk.listener;

public interface LoginTokenListener {

    void getLoginTokenStatus(int code, String token);
}
