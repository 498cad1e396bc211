/*
 * When Fresco delivers the final image for the voice ripple, this listener wraps an animated
 * drawable's backend in PlayAnimBackend and starts the animation only while the owning view's clip
 * is playing. VoiceLabelPlayView builds its controller with autoplay off, so starting the
 * animation is left to this listener.
 */
package qsbk.app.ovo.voice

import android.graphics.drawable.Animatable

import util.NameUtil

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.drawable.AnimatedDrawable2

import app.common.Logger

class PlayAnimListener constructor(val view: VoiceLabelPlayView, val uri: String) :
    BaseControllerListener<Any>() {
    override fun onFinalImageSet(
        id: String?,
        imageInfo: Any?,
        animatable: Animatable?
    ) {
        super.onFinalImageSet(id, imageInfo, animatable)
        if (animatable is AnimatedDrawable2) {
            val animationBackend: AnimationBackend? = animatable.animationBackend
            // The existing backend may be null; it is wrapped before any start call, so the
            // animation always runs through the wrapper.
            animatable.setAnimationBackend(PlayAnimBackend(animationBackend))
            Logger.d(
                "voice",
                "[${NameUtil.name(view)}-${view.tag}-playVoiceWebpAnim]animatable.start() uri=${uri}, isSelected=${view.isSelected}, isPlaying=${view.isPlaying()}"
            )
            // Selected state is set before start; when the clip is not playing, the frame stays
            // still.
            if (view.isPlaying()) {
                view.isSelected = true
                animatable.start()
            }

        }
    }
}
