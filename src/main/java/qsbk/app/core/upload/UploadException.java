/*
 * Carries the code from a failed request, or -1 when only a message is given. In the shown
 * interceptors, -1 marks local failures such as a missing file or token.
 */
package qsbk.app.core.upload;

/**
 * 上传失败，带错误码（默认 -1）
 */
public class UploadException extends Exception {
    private final int code;

    public UploadException(String message) {
        this(-1, message);
    }

    public UploadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
