/*
 * An immutable pair, sent as the key and upload_token form fields of the upload request.
 */
package qsbk.app.core.upload;

/**
 * 上传凭证：文件 key 与上传 token
 */
public class UploadToken {
    public final String key;
    public final String token;

    public UploadToken(String key, String token) {
        this.key = key;
        this.token = token;
    }
}
