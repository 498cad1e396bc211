/*
 * init takes the Application and has an empty body, so it changes no state.
 */
package qsbk.app.core.net.okhttp;

import android.app.Application;

/**
 * 启动时把当前业务域名加入解析白名单（本版本没有自定义解析，见 OkHttpDns）。
 */
public class OkHttpDnsInitiator {

    public static void init(Application application) {
    }
}
