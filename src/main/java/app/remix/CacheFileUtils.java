/*
 * Static helpers for cache files: emptying a directory, turning a string such as a URL into a file
 * name built from its MD5 hex, and naming saved files after the current time to the millisecond.
 */
package app.remix;

import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheFileUtils {

    public static void clearCacheFile(String dirPath) {
        File srcDir = new File(dirPath);
        if (!srcDir.exists()) {
            return;
        }
        // Only the direct entries are deleted. A missing directory is a no-op, and listFiles may
        // return null, for example when the path is not a directory.
        File[] fileList = srcDir.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                file.delete();
            }
        }
    }

    public static String getFileName(String text) {
        // Empty or null input, and a missing MD5 algorithm, both return the input unchanged
        // instead of a hash.
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
        digest.update(text.getBytes());
        byte messageDigest[] = digest.digest();
        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        for (byte segment : messageDigest) {
            // Each byte is masked to 0-255 and appended as hex without padding, so byte 0x0A adds
            // "a" and 0xFF adds "ff".
            hexString.append(Integer.toHexString(0xFF & segment));
        }
        return hexString.toString();
    }

    /**
     * 以当前系统时间作为保存文件名
     */
    public static String getSaveFileName() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Year, month, day, hour, minute, second and millisecond run together as 17 digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return dateFormat.format(date);
    }
}
