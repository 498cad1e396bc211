/*
 * Maps a video URL to file paths named by the MD5 hex of the URL: one under the video root, one
 * under its cache subfolder and one under the save folder.
 */
package app.remix;

import android.text.TextUtils;

import java.io.File;

/**
 * 视频相关文件路径
 */
public class VideoFiles {

    public static String getLocalVideoFilePath(String url) {
        // An empty or null URL is returned as is instead of a path.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return StoragePaths.getVideoRoot() + File.separator + CacheFileUtils.getFileName(url);
    }

    public static File getLocalVideoFile(String url) {
        return new File(getLocalVideoFilePath(url));
    }

    public static boolean isLocalVideoExist(String url) {
        return getLocalVideoFile(url).exists();
    }

    public static String getCacheVideoFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return StoragePaths.getVideoCacheRoot() + File.separator + CacheFileUtils.getFileName(url);
    }

    /**
     * 保存视频的保存路径
     */
    public static String getSaveVideoFilePath(String url) {
        // There is no empty check here, so an empty URL yields the save folder followed by a
        // separator.
        return StoragePaths.getSaveRoot() + File.separator + CacheFileUtils.getFileName(url);
    }

}
