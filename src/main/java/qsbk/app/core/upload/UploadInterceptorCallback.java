/*
 * onContinue passes the task on with whatever the step added, and onInterrupt carries the failure.
 */
package qsbk.app.core.upload;

public interface UploadInterceptorCallback {
    void onContinue(UploadTask task);

    void onInterrupt(Throwable e);
}
