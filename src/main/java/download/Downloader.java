/*
 * Downloads one url to a file, on a new thread for each downLoad call, and reports to every
 * listener from that thread. The worker creates missing parent folders, streams the body in 8 KB
 * chunks, reports progress after each chunk and then reports success. Any IOException or
 * RuntimeException, including a non-2xx status or a missing body, becomes onFailed with the
 * exception message. Add listeners before calling downLoad, because the worker iterates the same
 * list.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import http.HttpRequest;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 单文件下载：在后台线程把 url 保存到 dir/fileName，回调在下载线程。
 */
public class Downloader {

    private final String mUrl;
    private final List<DownloadListener> mListeners = new ArrayList<>();

    public Downloader(String url) {
        mUrl = url;
    }

    public void addDownloadListener(DownloadListener listener) {
        mListeners.add(listener);
    }

    public void downLoad(String dir, String fileName) {
        new Thread(() -> {
            try {
                download(new File(dir, fileName));
                for (DownloadListener listener : mListeners) {
                    listener.onSuccess(mUrl);
                }
            } catch (IOException | RuntimeException e) {
                for (DownloadListener listener : mListeners) {
                    listener.onFailed(mUrl, e.getMessage());
                }
            }
        }, "Downloader").start();
    }

    private void download(File file) throws IOException {
        File parent = file.getParentFile();
        // Parent folders are created only when missing, and a failed mkdirs is reported as a
        // download failure before any request is made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (Response response = HttpRequest.getClient().newCall(new Request.Builder().url(mUrl).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("http " + response.code());
            }
            // contentLength is -1 when the size is unknown, and then progress reports the bytes
            // done as the total; for example, after two full chunks it reports (16384, 16384).
            int size = (int) body.contentLength();
            byte[] buffer = new byte[8192];
            int done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    for (DownloadListener listener : mListeners) {
                        listener.onProgress(mUrl, done, size > 0 ? size : done);
                    }
                }
            }
        }
    }
}
