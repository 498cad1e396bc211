/*
 * Static helpers for files on disk: checks, copying folders, assets and single files, recursive
 * deletion, and reading a whole file into memory. Every copy goes through copy(). copy() streams
 * through an 8 KB buffer into a new FileOutputStream, so an existing target is overwritten.
 * Deletion recurses through deleteDir, which removes the children before their folder. Results of
 * mkdirs and delete are not checked. The copy methods pass IOException up, except copyfile, which
 * logs it and returns false.
 */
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
        // A folder counts even when empty, a 0-byte file does not, and a missing path is neither.
        return file.isDirectory() || (file.isFile() && file.length() > 0);
    }

    /**
     * Copies the folder src with all it holds into dest.
     */
    public static void copyDir(File src, File dest) throws IOException {
        File[] files = src.listFiles();
        // listFiles is null when src is not a folder or cannot be read, so nothing is copied and
        // dest is not created.
        if (files == null) {
            return;
        }
        // Made before the loop, so an empty source folder still gives an empty dest folder.
        dest.mkdirs();
        for (File file : files) {
            File target = new File(dest, file.getName());
            if (file.isDirectory()) {
                copyDir(file, target);
            } else {
                // The input is closed here, because copy only closes the output it opens.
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
        deleteDir(dir.getAbsolutePath(), true);
    }

    /**
     * Writes everything from the stream's current position to end of stream (-1) into target,
     * replacing old content, and leaves in open for the caller. ZipUtils reuses it too.
     */
    static void copy(InputStream in, File target) throws IOException {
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
        // Gives false when nothing was there, and also when delete fails, for example on a folder
        // that still holds files.
        return new File(path).delete();
    }

    public static void deleteDir(String path) {
        deleteDir(path, false);
    }

    /**
     * 删除目录下的内容，deleteSelf 为 true 时连目录一起删除。
     */
    public static void deleteDir(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        File[] children = dir.listFiles();
        // Null when the path is missing or not a folder; then only the deleteSelf step runs.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are always removed whatever deleteSelf says; only the top folder
                    // is kept when it is false.
                    deleteDir(child.getAbsolutePath(), true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            // Runs after the children are gone, since File.delete refuses a folder that is not
            // empty.
            dir.delete();
        }
    }

    /**
     * 复制文件；目标已存在且 overwrite 为 false 时不复制。
     */
    public static boolean copyfile(File src, File dst, boolean overwrite) {
        if (src == null || !src.isFile() || (dst.exists() && !overwrite)) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            // Makes missing parent folders so a copy into a new path can open its output.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dst);
            return true;
        } catch (IOException e) {
            Logger.e("FileUtils", "copy " + src + " failed", e);
            return false;
        }
    }

    public static byte[] fileToBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked, so the loop keeps filling from offset until
            // the array is full or the stream ends. For example, reads of 12000 and 8000 fill a
            // 20000-byte array.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
