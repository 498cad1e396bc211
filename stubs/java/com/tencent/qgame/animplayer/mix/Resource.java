// Stand-in for one mixed-in image or text of an alpha video (see AnimView).
package com.tencent.qgame.animplayer.mix;

import android.graphics.Bitmap;

public class Resource {

    private final String mTag;
    private Bitmap mBitmap;
    /** "img" or "txt", as the file's source list names it */
    private String mType;
    private String mText;

    public Resource(String tag, String type) {
        mTag = tag;
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /** The text fetched for a "txt" source, which the player would draw. */
    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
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
