// Part of the newbie guide library stand-in (see NewbieGuide).
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

/** Shows the pages one after another over the anchor; remove() takes the guide away. */
public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Builder mBuilder;
    private final ViewGroup mAnchor;
    private GuideLayout mCurrent;
    private int mIndex = -1;

    Controller(Builder builder) {
        mBuilder = builder;
        View anchor = builder.anchor != null ? builder.anchor : builder.activity.getWindow().getDecorView();
        mAnchor = (ViewGroup) anchor;
    }

    void show() {
        SharedPreferences prefs = mBuilder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A null label skips the shown-once check and is never saved, so the guide shows every
        // time; the library's builder instead throws when show() is called without a label.
        if (!mBuilder.alwaysShow && mBuilder.label != null && prefs.getBoolean(mBuilder.label, false)) {
            return;
        }
        if (mBuilder.label != null) {
            prefs.edit().putBoolean(mBuilder.label, true).apply();
        }
        showNextPage();
        if (mCurrent != null && mBuilder.onGuideChangedListener != null) {
            mBuilder.onGuideChangedListener.onShowed(this);
        }
    }

    void showNextPage() {
        boolean showing = mCurrent != null;
        removeCurrent();
        mIndex++;
        if (mIndex < mBuilder.guidePages.size()) {
            mCurrent = new GuideLayout(mBuilder.activity, mBuilder.guidePages.get(mIndex), this, mAnchor);
            mAnchor.addView(mCurrent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (showing) {
            removed();
        }
    }

    public void remove() {
        boolean showing = mCurrent != null;
        removeCurrent();
        mIndex = mBuilder.guidePages.size();
        if (showing) {
            removed();
        }
    }

    private void removed() {
        if (mBuilder.onGuideChangedListener != null) {
            mBuilder.onGuideChangedListener.onRemoved(this);
        }
    }

    /** The page showing now, or null. */
    public View getCurrentPageView() {
        return mCurrent;
    }

    private void removeCurrent() {
        if (mCurrent != null && mCurrent.getParent() != null) {
            ((ViewGroup) mCurrent.getParent()).removeView(mCurrent);
        }
        mCurrent = null;
    }
}
