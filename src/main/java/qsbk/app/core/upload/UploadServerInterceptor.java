/*
 * Needs a token already on the task, as UploadTokenGetInterceptor provides. It posts the file with
 * the task's params and the token fields, and on success stores the reply on the task before
 * continuing; a request failure keeps the server's code.
 */
package qsbk.app.core.upload;

import java.io.File;

import http.HttpRequest;

/**
 * 上传文件：multipart 表单带文件、凭证 key/upload_token 与任务参数，服务器应答即上传结果
 */
public class UploadServerInterceptor implements UploadInterceptor {
    static final String UPLOAD_URL = "https://api.service.example/v1/upload";

    @Override
    public void process(UploadTask task, UploadInterceptorCallback callback) {
        File file = new File(task.getPath());
        // A missing path or a directory stops here with code -1 before any request is made.
        if (!file.isFile()) {
            callback.onInterrupt(new UploadException("File not found: " + task.getPath()));
            return;
        }
        // Not null-checked here, so the token step must already have run on this task.
        UploadToken uploadToken = task.getUploadKeyToken();
        HttpRequest.post(UPLOAD_URL)
                .tag("upload_" + task.type)
                .silent()
                .params(task.getParams())
                .param("key", uploadToken.key)
                .param("upload_token", uploadToken.token)
                .file("file", file)
                .onSuccess(body -> {
                    // The body is stored before onContinue, so what runs next can read the result
                    // from the task.
                    task.setUploadResult(body);
                    callback.onContinue(task);
                })
                .onFailed((code, msg) -> callback.onInterrupt(new UploadException(code, msg)))
                .request();
    }
}
