package com.facebook.fresco.animation.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.facebook.fresco.animation.backend.AnimationBackend;

/**
 * Stand-in for Fresco's animated drawable (the animated-drawable module is not served): holds its
 * backend and a running flag; it draws nothing.
 */
public class AnimatedDrawable2 extends Drawable implements Animatable {

    private AnimationBackend mAnimationBackend;
    private boolean mRunning;

    public AnimatedDrawable2(AnimationBackend animationBackend) {
        mAnimationBackend = animationBackend;
    }

    public AnimationBackend getAnimationBackend() {
        return mAnimationBackend;
    }

    public void setAnimationBackend(AnimationBackend animationBackend) {
        mAnimationBackend = animationBackend;
    }

    /**
     * The frame number is ignored, and with draw() empty the invalidation repaints nothing;
     * Fresco's drawable moves to that frame and draws it on the next pass.
     */
    public void jumpToFrame(int frame) {
        invalidateSelf();
    }

    @Override
    public void start() {
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
