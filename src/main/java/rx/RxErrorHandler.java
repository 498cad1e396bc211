/*
 * RxJavaPlugins holds a single global error handler, so registering replaces any set earlier, and
 * a later setErrorHandler call replaces this one.
 */
package rx;

import app.common.Logger;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 未被订阅者处理的 Rx 错误只记日志，不让进程崩溃。
 */
public class RxErrorHandler {

    public static void registerRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(throwable -> Logger.e("RxErrorHandler", "undeliverable error", throwable));
    }
}
