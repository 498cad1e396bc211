/*
 * An extension on any Animatable that stops it. For a Fresco AnimatedDrawable2 it also rewinds to
 * frame 0, so the first frame shows.
 */
package util

import android.graphics.drawable.Animatable
import com.facebook.fresco.animation.drawable.AnimatedDrawable2

/**
 * Stops the animation and shows its first frame again.
 */
fun Animatable.stopAndGoToStart() {
    stop()
    // Other Animatable types are only stopped and keep their current frame.
    if (this is AnimatedDrawable2) {
        jumpToFrame(0)
    }
}
