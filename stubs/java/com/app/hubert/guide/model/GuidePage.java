// Part of the newbie guide library stand-in (see NewbieGuide).
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> mHighLights = new ArrayList<>();
    private boolean mEverywhereCancelable = true;
    private int mBackgroundColor = 0xb2000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, HighlightOptions options) {
        mHighLights.add(new HighLight(view, shape, round, options));
        return this;
    }

    /** Whether a tap outside the highlights closes the page. */
    public GuidePage setEverywhereCancelable(boolean cancelable) {
        mEverywhereCancelable = cancelable;
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public List<HighLight> getHighLights() {
        return mHighLights;
    }

    public boolean isEverywhereCancelable() {
        return mEverywhereCancelable;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
