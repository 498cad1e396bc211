/*
 * Builds the app's storage paths under the ROOT folder of an app cache directory. getRoot uses the
 * external cache when storage is mounted and write permission is granted, and the internal cache
 * otherwise, and it creates the folder on every call. The other getters append fixed subfolders to
 * that root.
 */
package app.remix;

import android.Manifest;
import android.content.Context;

import app.common.AppRuntime;
import app.common.PermissionUtils;
import app.common.StorageUtils;

public class StoragePaths {

    private static final String ROOT = "/Remix";
    private static final String VIDEO_CACHE_ROOT = "/video";
    private static final String VIDEO_CACHE = "/cache";
    private static final String SAVE = "/Save";
    private static final String ERROR = "/Error";
    private static final String IMAGE = "/Image";

    /**
     * 应用根目录
     */
    public static String getRoot() {
        String path;
        Context context = AppRuntime.getInstance().getAppContext();
        if (StorageUtils.isSDCardMounted()) {
            boolean hasPermission = PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission) {
                try {
                    path = context.getExternalCacheDir() + ROOT;
                } catch (Throwable ignored) {
                    // An error from the external cache directory falls back to the internal cache.
                    path = context.getCacheDir() + ROOT;
                }
            } else {
                path = context.getCacheDir() + ROOT;
            }
        } else {
            path = context.getCacheDir() + ROOT;
        }

        StorageUtils.createFolder(path);

        return path;
    }

    public static String getVideoRoot() {
        // The video, video cache, error and image directories are returned without being created;
        // only getSaveRoot creates its folder.
        return getRoot() + VIDEO_CACHE_ROOT;
    }

    public static String getVideoCacheRoot() {
        return getVideoRoot() + VIDEO_CACHE;
    }

    public static String getSaveRoot() {
        String path = getRoot() + SAVE;
        StorageUtils.createFolder(path);
        return path;
    }

    public static String getErrorRoot() {
        return getRoot() + ERROR;
    }

    public static String getImageCacheDir() {
        return getRoot() + IMAGE;
    }

}
