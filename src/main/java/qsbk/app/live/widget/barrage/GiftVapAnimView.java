/*
 * Plays a gift's transparent video from its resource folder. The first file found that ends in
 * .mp4 plays as it is. The first .mp4.ecp file is restored into a cache file, and that cache file
 * plays. If the path isn't a readable folder, or the folder holds neither kind, the path is passed
 * on unchanged.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.FileUtils;
import app.common.GiftResSync;
import app.common.Logger;
import qsbk.app.live.widget.vap.SimpleVapAnimView;

/**
 * 礼物透明视频：传入礼物资源目录，播放其中的 mp4；加扰过的 .ecp 先还原到缓存文件再播放。
 */
public class GiftVapAnimView extends SimpleVapAnimView {

    public GiftVapAnimView(Context context) {
        super(context);
    }

    @Override
    public void startPlaySdcardAnim(String sdcardAnim) {
        File dir = sdcardAnim != null ? new File(sdcardAnim) : null;
        // A null path, a missing path or a plain file leaves files null, so playback falls through
        // to the unchanged path.
        File[] files = dir != null && dir.isDirectory() ? dir.listFiles() : null;
        if (files != null) {
            // File.listFiles gives no fixed order, so when a folder holds several candidates,
            // whichever is listed first plays.
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".mp4")) {
                    super.startPlaySdcardAnim(file.getAbsolutePath());
                    return;
                }
                if (name.endsWith(".mp4.ecp")) {
                    super.startPlaySdcardAnim(decrypt(file));
                    return;
                }
            }
        }
        super.startPlaySdcardAnim(sdcardAnim);
    }

    // 加扰再做一次即还原
    private String decrypt(File file) {
        byte[] data = FileUtils.fileToBytes(file.getAbsolutePath());
        // The cache name comes from the folder's name, so every play of the same gift overwrites
        // the same cache file.
        File out = new File(getContext().getCacheDir(), "vap_" + file.getParentFile().getName() + ".mp4");
        // When the data can't be read or is under 100 bytes, the .ecp path itself is returned
        // untouched.
        if (data == null || data.length < 100) {
            return file.getAbsolutePath();
        }
        // data is changed in place, and those changed bytes are what gets written to the cache
        // file.
        GiftResSync.encrypt(data);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(data);
        } catch (IOException e) {
            Logger.e(TAG, "decrypt " + file, e);
        }
        return out.getAbsolutePath();
    }
}
