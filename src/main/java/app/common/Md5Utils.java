/*
 * Computes MD5 digests of a UTF-8 string or of a file's bytes and renders them as 32 hex digits.
 * The file is streamed in 8 KB blocks, so it is never held in memory whole. encryptMD5 always
 * gives upper case.
 */
package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 32 位大写十六进制的 MD5。
     */
    public static String encryptMD5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)), false);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件的 MD5，lowerCase 为 true 时小写；读取失败返回 null。
     */
    public static String getMd5ByFile(File file, boolean lowerCase) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return toHex(md.digest(), lowerCase);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String toHex(byte[] digest, boolean lowerCase) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255, so each byte gives exactly two digits.
            // For example, byte -1 becomes 255 and prints as "FF" or "ff".
            sb.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xff));
        }
        return sb.toString();
    }
}
