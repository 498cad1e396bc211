// Stand-in for one mixed-in image or text of an alpha video (see AnimView).
package com.tencent.qgame.animplayer.mix;

import android.graphics.Bitmap;

public class Resource {

    private final String mTag;
    private Bitmap mBitmap;

    public Resource(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
