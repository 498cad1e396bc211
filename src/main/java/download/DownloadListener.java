/*
 * Receives progress and the final outcome of a download, with each call tagged by the source url;
 * Downloader makes these calls on its worker thread.
 */
package download;

public interface DownloadListener {

    void onFailed(String url, String errorMsg);

    /**
     * @param progress 已下载字节数
     * @param size     总字节数
     */
    void onProgress(String url, int progress, int size);

    void onSuccess(String url);
}
