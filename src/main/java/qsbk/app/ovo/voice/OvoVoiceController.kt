/*
 * Per-activity voice playback: of(view) finds the view's activity and returns the controller kept
 * for it in a WeakHashMap, so all voice labels on one screen share one VoicePlayer. An entry drops
 * once its activity is no longer strongly reachable.
 */
package qsbk.app.ovo.voice

import android.view.View
import androidx.fragment.app.FragmentActivity
import model.VoiceData
import player.VoicePlayer
import qsbk.app.core.ext.ViewExt
import java.util.WeakHashMap

/**
 * One voice at a time per screen: the labels of a screen share its controller, so starting one
 * stops the other.
 */
class OvoVoiceController private constructor() {
    private val player = VoicePlayer()
    var lastVoiceData: VoiceData? = null
        private set

    /**
     * Once a voice was played on the user page, rebinding there does not auto-play again.
     */
    var isUserPageVoicePlayed: Boolean = false

    fun play(data: VoiceData, callback: VoicePlayer.Callback) {
        lastVoiceData = data
        isUserPageVoicePlayed = true
        // The duration is scaled as a Long; for example, 3 is passed as 3000L.
        player.play(data.path, data.duration * 1000L, callback)
    }

    fun stopVoicePlay() {
        player.stop()
    }

    fun isPlaying(path: String?, position: Int?): Boolean {
        val data = lastVoiceData ?: return false
        // True only for the last played voice, matched by both path and position, and only while
        // the player is still playing; stopVoicePlay leaves lastVoiceData set.
        return player.isPlaying && data.path == path && data.position == position
    }

    companion object {
        private val controllers = WeakHashMap<FragmentActivity, OvoVoiceController>()

        @JvmStatic
        fun of(view: View): OvoVoiceController? {
            val activity = ViewExt.getActivity(view) ?: return null
            return controllers.getOrPut(activity) { OvoVoiceController() }
        }
    }
}
