package com.facebook.fresco.animation.backend;

/**
 * Stand-in for Fresco's animation backend (the animated-drawable module is not served): the frame
 * source of an animated drawable, with the members the app's wrapper passes on.
 */
public interface AnimationBackend {

    /** Loops forever. */
    int LOOP_COUNT_INFINITE = 0;

    int getFrameCount();

    int getLoopCount();
}
