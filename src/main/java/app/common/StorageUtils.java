/*
 * createFolder returns true when the path already is a folder or mkdirs made it; an existing plain
 * file gives false.
 */
package app.common;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
