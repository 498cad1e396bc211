// Part of the newbie guide library stand-in (see NewbieGuide).
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

/** A highlighted view: its shape, corner radius and options; its rect is taken relative to the anchor. */
public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    private final View mView;
    private final Shape mShape;
    private final int mRound;
    private final HighlightOptions mOptions;
    private RectF mRectF;

    HighLight(View view, Shape shape, int round, HighlightOptions options) {
        mView = view;
        mShape = shape;
        mRound = round;
        mOptions = options;
    }

    public RectF getRectF(View anchor) {
        if (mRectF == null || mRectF.isEmpty() || mOptions == null || mOptions.fetchLocationEveryTime) {
            int[] viewLocation = new int[2];
            int[] anchorLocation = new int[2];
            mView.getLocationInWindow(viewLocation);
            anchor.getLocationInWindow(anchorLocation);
            float left = viewLocation[0] - anchorLocation[0];
            float top = viewLocation[1] - anchorLocation[1];
            mRectF = new RectF(left, top, left + mView.getWidth(), top + mView.getHeight());
        }
        return mRectF;
    }

    public Shape getShape() {
        return mShape;
    }

    public int getRound() {
        return mRound;
    }

    public HighlightOptions getOptions() {
        return mOptions;
    }
}
