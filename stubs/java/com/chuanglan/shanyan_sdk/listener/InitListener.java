// Stand-in for the one-key sign-in SDK (not served): result of init.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {

    void getInitStatus(int code, String result);
}
