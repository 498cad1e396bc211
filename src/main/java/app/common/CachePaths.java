/*
 * Chooses one root directory for the app's cached and saved files and creates it when the class
 * first loads. The root is the app-specific external files directory when the SD card is mounted
 * and the internal files directory otherwise, with "/Remix" appended. Each getter builds its
 * subfolder path from sRootPath at call time, so a later setRootPath changes every path returned
 * after it. The getters do not create those subfolders.
 */
package app.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CachePaths {

    public static String sRootPath;

    private static final String ROOT_DIR = "/Remix";

    static {
        Context context = AppRuntime.getInstance().getAppContext();
        if (StorageUtils.isSDCardMounted()) {
            sRootPath = context.getExternalFilesDir("") + ROOT_DIR;
        } else {
            sRootPath = context.getFilesDir() + ROOT_DIR;
        }
        // Errors while creating the directory are only printed, so a failure here does not stop
        // class loading and the root may still be missing.
        try {//create dirs
            File rootFile = new File(sRootPath);
            if (!rootFile.exists() || rootFile.isFile()) {
                rootFile.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.e("CachePath", "static{ mRootPath = " + sRootPath + " }");
    }


    public static String getSavePath() {
        return sRootPath + "/Save/";
    }


    public static String getEnterPath() {
        return sRootPath + "/.Enter/";
    }

    public static String getComboPath() {
        return sRootPath + "/.Combo/";
    }


    public static String getExpressPath() {
        return sRootPath + "/.Express/";
    }


    public static String getMarketPath() {
        return sRootPath + "/.Market/";
    }

    public static String getScenePath() {
        return sRootPath + "/.Scene/";
    }

    public static String getBeautyBundlePath() {
        return sRootPath + "/.BUNDLE/";
    }

    public static String getDownloadTempPath() {
        return sRootPath + "/.Temp/";
    }

    public static String getGiftPath() {
        return sRootPath + "/.Animation/";
    }

    public static String getVideoGiftPath() {
        return sRootPath + "/.VideoAnimation/";
    }

    public static String getAlphaVideoPath() {
        return sRootPath + "/.AlphaVideo/";
    }

    public static String getVideoAlphaVideoPath() {
        return sRootPath + "/.VideoAlphaVideo/";
    }

    public static String getLogPath() {
        return sRootPath + "/Log/";
    }

    public static String getResPath() {
        return sRootPath + "/.Res/";
    }

    /**
     * 返回根目录File
     *
     * @return 根目录File
     */
    public static File getRootFile() {
        return new File(sRootPath);
    }

    public static String getRootPath() {
        return sRootPath;
    }

    /**
     * Null or empty values are ignored and the current root is kept.
     */
    public static void setRootPath(String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            sRootPath = rootPath;
        }
    }

    public static File createImageFile(Context context) {
        // Create an image file name
        String imageFileName = "remix_" + System.currentTimeMillis();
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File image = null;
        try {
            // createTempFile inserts generated characters between the "remix_<millis>" prefix and
            // ".jpg", so two calls in the same millisecond still get distinct files; null is
            // returned when creation throws IOException.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

}
