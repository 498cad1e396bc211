/*
 * Forwards the frame count of the wrapped backend, 0 when there is none, and always reports an
 * infinite loop count.
 */
package qsbk.app.ovo.voice

import com.facebook.fresco.animation.backend.AnimationBackend

/**
 * Wraps the ripple's backend: same frames, but it loops for as long as the voice plays.
 */
class PlayAnimBackend(private val delegate: AnimationBackend?) : AnimationBackend {
    override fun getFrameCount(): Int = delegate?.frameCount ?: 0

    override fun getLoopCount(): Int = AnimationBackend.LOOP_COUNT_INFINITE
}
