// Stand-in for the alpha-video player's config of one video (see AnimView).
package com.tencent.qgame.animplayer;

public class AnimConfig {

    /**
     * Both sizes are fixed here, not read from the video as in the player.
     */
    private int mHeight = 1;
    private int mVideoWidth = 2;

    public int getHeight() {
        return mHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }
}
