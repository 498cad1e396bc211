/*
 * Carries one download's source URL, destination file path and the caller's tag echoed back in
 * listener callbacks.
 */
package app.common;

public class DownloadRequest {
    public String url;
    public Object tag;
    public String path;

    public DownloadRequest(String url, Object tag, String path) {
        this.url = url;
        this.tag = tag;
        this.path = path;
    }
}
