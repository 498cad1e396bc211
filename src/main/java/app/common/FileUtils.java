package app.common;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具。
 */
public class FileUtils {

    /**
     * An existing folder, or an existing file that is not empty.
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isDirectory() || (file.isFile() && file.length() > 0);
    }

    /**
     * Copies the folder src with all it holds into dest.
     */
    public static void copyDir(File src, File dest) throws IOException {
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        dest.mkdirs();
        for (File file : files) {
            File target = new File(dest, file.getName());
            if (file.isDirectory()) {
                copyDir(file, target);
            } else {
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, target);
                }
            }
        }
    }

    /**
     * Copies the asset of that name into the folder destDir, under the same name.
     */
    public static void copyAssetsFile(AssetManager assets, String name, String destDir) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        try (InputStream in = assets.open(name)) {
            copy(in, new File(dir, name));
        }
    }

    /**
     * Deletes what the folder holds and the folder itself.
     */
    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                clearDir(file);
            }
        }
        dir.delete();
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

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
