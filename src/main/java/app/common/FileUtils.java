package app.common;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具。
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFileIfExist(String path) {
        if (!isFileExist(path)) {
            return false;
        }
        return new File(path).delete();
    }
}
