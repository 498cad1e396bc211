// Stand-in for the alpha-video player's config of one video (see AnimView).
package com.tencent.qgame.animplayer;

public class AnimConfig {

    private int mWidth = 1;
    private int mHeight = 1;
    private int mVideoWidth = 2;
    private int mVideoHeight = 1;
    private long mFileSize;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public long getFileSize() {
        return mFileSize;
    }

    void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }
}
