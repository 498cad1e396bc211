/*
 * Gives the transparent-video player a listener that ignores every event, so subclasses override
 * only the callbacks they need.
 */
package anim;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;

/**
 * 透明视频播放监听，默认都不处理；只需重写关心的回调。
 */
public class VapAnimListener implements IAnimListener {

    /**
     * This is the one callback that returns a result, and the default returns true for every
     * config.
     */
    @Override
    public boolean onVideoConfigReady(AnimConfig config) {
        return true;
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoRender(int frameIndex, AnimConfig config) {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoDestroy() {
    }

    @Override
    public void onFailed(int errorType, String errorMsg) {
    }
}
