/*
 * A task that already has a token goes straight on. Otherwise the task's own token request runs,
 * and the task continues only if parsing the reply leaves it holding a token.
 */
package qsbk.app.core.upload;

import http.HttpRequest;

/**
 * 取上传凭证：任务没有 key/token 时用任务的构建器向服务器请求
 */
public class UploadTokenGetInterceptor implements UploadInterceptor {

    @Override
    public void process(UploadTask task, UploadInterceptorCallback callback) {
        HttpRequest builder = task.getUploadTokenGetBuilder();
        // Checked before the builder, so a task with a preset token needs no builder at all.
        if (task.hasUploadToken()) {
            callback.onContinue(task);
            return;
        }
        // With no token and no way to request one, the task fails with code -1.
        if (builder == null) {
            callback.onInterrupt(new UploadException("No upload token."));
            return;
        }
        builder.silent()
                .onSuccess(body -> {
                    task.parseUploadToken(body);
                    // A successful reply that parseUploadToken finds no token in fails with -1
                    // rather than continuing without a token.
                    if (task.hasUploadToken()) {
                        callback.onContinue(task);
                    } else {
                        callback.onInterrupt(new UploadException("No upload token."));
                    }
                })
                .onFailed((code, msg) -> callback.onInterrupt(new UploadException(code, msg)))
                .request();
    }
}
