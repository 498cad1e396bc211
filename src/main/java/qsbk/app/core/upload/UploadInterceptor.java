/*
 * Each shown implementation ends a process call with exactly one callback call, either at once or
 * later from a network callback.
 */
package qsbk.app.core.upload;

/**
 * 上传拦截器：处理完调用 onContinue，出错调用 onInterrupt
 */
public interface UploadInterceptor {
    void process(UploadTask task, UploadInterceptorCallback callback);
}
