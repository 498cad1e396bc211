/*
 * Extracts every entry of a zip file under destDir, writing files through FileUtils.copy and
 * making folders as needed.
 */
package app.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips an archive into a folder.
 */
public class ZipUtils {

    public interface UnzipCallback {
        void onUnzipFinished();
    }

    /**
     * Unzips zipPath into destDir, then calls the callback.
     */
    public static void unZipFile(String zipPath, String destDir, UnzipCallback callback) throws IOException {
        File dest = new File(destDir);
        // The trailing separator makes the prefix test exact: with destDir /data/a, a path such as
        // /data/ab/x does not pass.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                // An entry whose resolved path leaves destDir, such as "../x" giving /data/x,
                // stops the whole unzip with IOException; entries already written stay.
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for file entries, since a zip can list a file without a
                // separate entry for its folder.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.copy(in, out);
                }
            }
        }
        // Reached only after all entries are written and the zip is closed; on an exception the
        // callback never runs.
        if (callback != null) {
            callback.onUnzipFinished();
        }
    }
}
